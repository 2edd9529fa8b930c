package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzip a zip file from the app assets into a directory.
 */
public class UnzipAssets {
    /**
     * Extracts a zip asset into outputDirectory; existing files and folders are kept unless
     * isOverwrite is true.
     */
    public static void unZip(Context context, String assetName, String outputDirectory, boolean isOverwrite) throws IOException {
        // Create the output directory if it does not exist
        File f = new File(outputDirectory);
        
        if (!f.exists()) {
            f.mkdirs();
        }
        AssetManager assetManager = context.getAssets();
        
        InputStream in = assetManager.open(assetName);
        ZipInputStream zipStream = new ZipInputStream(in);
        ZipEntry zEntry;
        String innerFileName = "";
        zEntry = zipStream.getNextEntry();
        // One 1 MiB buffer is reused for every entry.
        final int BUFFER_SIZE = 1024*1024;
        int size;
        byte[] buffer = new byte[BUFFER_SIZE];
        
        while(zEntry!=null) {
            if (zEntry.isDirectory()) {
                innerFileName = outputDirectory + File.separator + zEntry.getName();
                File folder = new File(innerFileName);
                // mkdir creates only the last path level, so a directory entry's parent must
                // already exist.
                if (isOverwrite || !folder.exists()) {
                    folder.mkdir();
                }
            } else {
                innerFileName = outputDirectory + File.separator + zEntry.getName();
                final File outFile = new File(innerFileName);
                try {
                    // An entry resolving outside outputDirectory ends the whole extraction;
                    // entries written before it remain.
                    ensureZipPathSafety(new File(innerFileName), outputDirectory);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                if (isOverwrite || !outFile.exists()) {
                    try {
                        // If this or the stream fails, that entry is skipped and extraction
                        // continues with the next one.
                        // A zip need not hold an entry for each folder, so the file's folder is
                        // made here.
                        outFile.getParentFile().mkdirs();
                        outFile.createNewFile();
                        try (FileOutputStream outFileIS = new FileOutputStream(outFile)) {
                            // read() returns only the current entry's bytes and -1 at its end.
                            while ((size = zipStream.read(buffer)) > 0) {
                                outFileIS.write(buffer, 0, size);
                            }
                        }
                    } catch (IOException e) {
                        // entries that cannot be written are skipped
                    }
                }
            }
            zEntry = zipStream.getNextEntry();
        }
        zipStream.close();
    }
    
    public static void ensureZipPathSafety(File outputFile, String destinationFolder) throws Exception
    {
        // Simple check for Zip Path Traversal: the target path of each entry
        // must stay inside the selected extraction folder.
        
        String destinationDirCanonicalPath = (new File(destinationFolder)).getCanonicalPath();
        String outputFileCanonicalPath = outputFile.getCanonicalPath();
        
        // The trailing separator stops a sibling such as "/data/out2" from passing as inside
        // "/data/out"; canonical paths already resolve "..".
        if (!outputFileCanonicalPath.startsWith(destinationDirCanonicalPath + File.separator)) {
            throw new Exception(String.format("Found Zip Path Traversal Vulnerability with %s", outputFileCanonicalPath));
        }
    }
}
