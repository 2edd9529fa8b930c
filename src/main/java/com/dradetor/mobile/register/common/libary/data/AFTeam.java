/*
 * Holds team data in three collections (a department list, team items grouped per department, and
 * team items by key) and reads the team text file from the app's private files directory. The
 * collections start empty. Getters hand out the live objects, setters replace them, and
 * reloadAFTeam clears whichever objects are currently held.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class AFTeam {
    private ArrayList<String> deptList;
    private HashMap<String, ArrayList<TeamItem>> docListByDept;
    private HashMap<String, TeamItem> docList;
    private final Context context;

    public AFTeam(Context context) {
        this.context = context;
        this.deptList = new ArrayList<String>();
        this.docListByDept = new HashMap<String, ArrayList<TeamItem>>();
        this.docList = new HashMap<String, TeamItem>();
        this.reloadAFTeam();
    }

    public void reloadAFTeam() {
        this.deptList.clear();
        this.docListByDept.clear();
        this.docList.clear();
    }

    public String getTeamString() {
        // Reads files/doctor/team.txt line by line and rejoins with '\n', so any line ending
        // becomes '\n' and the text ends with one.
        String rootPath = context.getFilesDir() + "/doctor/team.txt";
        File file = new File(rootPath);

        if (file.exists()) {
            StringBuilder text = new StringBuilder();
            try {
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line;
                while ((line = br.readLine()) != null) {
                    text.append(line);
                    text.append('\n');
                }
                br.close();

                return text.toString();
            } catch (IOException e) {
                // A missing file and a read error both return the text "null", not a null
                // reference, so callers must compare against that string.
                return "null";
            }
        } else {
            return "null";
        }
    }

    public ArrayList<String> getDeptList() {
        return deptList;
    }

    public void setDeptList(ArrayList<String> deptList) {
        this.deptList = deptList;
    }

    public HashMap<String, ArrayList<TeamItem>> getDocListByDept() {
        return docListByDept;
    }

    public void setDocListByDept(HashMap<String, ArrayList<TeamItem>> docListByDept) {
        this.docListByDept = docListByDept;
    }

    public HashMap<String, TeamItem> getDocList() {
        return docList;
    }

    public void setDocList(HashMap<String, TeamItem> docList) {
        this.docList = docList;
    }
}
