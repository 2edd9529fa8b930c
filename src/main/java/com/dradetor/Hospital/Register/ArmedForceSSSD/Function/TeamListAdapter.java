/*
 * Binds each team member to a list row: a cached picture, three texts and three toggle buttons. A
 * picture missing from the app's local cache shows the placeholder while a worker thread downloads
 * it, re-encodes it as JPEG into the cache and swaps it in on the UI thread. The buttons switch
 * flags on the shared item objects so that each click leaves at most one flag set, and then report
 * code 1031 to the parent activity. The memo text follows those flags on the next bind.
 * setParentFuction must be called before any click or finished download, since both use the stored
 * parent.
 */
package com.dradetor.Hospital.Register.ArmedForceSSSD.Function;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradetor.Hospital.Register.ArmedForceSSSD.R;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.TeamItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class TeamListAdapter extends ArrayAdapter<TeamItem> {
    private final Context context;
    private final ArrayList<TeamItem> objects;
    /**
     * Intrinsic size of the placeholder image, read once in the constructor; every row's picture
     * is forced to this size, so cached and downloaded pictures show in the same box as the
     * placeholder.
     */
    private final int height;
    private final int width;
    /**
     * Null until setParentFuction runs; both the click handler and the download callback
     * dereference it.
     */
    private CommonFunctionCallBackActivity parentFuction;

    public TeamListAdapter(Context context, int resource,
                           ArrayList<TeamItem> objects) {
        super(context, resource, objects);
        this.context = context;
        // The cast throws ClassCastException if this resource is not a plain bitmap drawable.
        BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(R.mipmap.lived00);
        height = drawable.getIntrinsicHeight();
        width = drawable.getIntrinsicWidth();
        this.objects = objects;
    }

    @Override
    public View getView(final int position, View converView, ViewGroup parent) {
        // A recycled row keeps its old views, so every field below is set again on each bind
        // rather than only after inflation.
        if (converView == null) {
            LayoutInflater layflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            converView = layflater.inflate(R.layout.teamitem, null);
        }
        // objects is the same list handed to ArrayAdapter, so position indexes the item the list
        // shows.
        final TeamItem item = objects.get(position);
        if (item != null) {
            final ImageView picture = (ImageView) converView.findViewById(R.id.picture);
            picture.getLayoutParams().height = height;
            picture.getLayoutParams().width = width;
            // Cache path for the picture, e.g. picture ID 17 gives <filesDir>/doctor/17.jpg;
            // downloadFile writes the same path because it is passed pictureID + ".jpg" as its
            // file name.
            String fileName = context.getFilesDir() + "/doctor/" + item.getPictureID() + ".jpg";
            File file = new File(fileName);
            // The row's current picture path, so a download that ends after the row is recycled
            // leaves it alone.
            picture.setTag(fileName);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // Each bind of a row whose file is still missing starts its own download thread.
            if (!file.exists()) {
                // show the placeholder while the picture is downloaded in the background
                picture.setImageResource(R.mipmap.lived00);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // No progress frame is passed; the picture ID with extension becomes the
                        // cache file name.
                        downloadFile("https://storage.example/team/AFSS/" + item.getPictureID() + ".jpg", picture, null, item.getPictureID() + ".jpg");
                    }
                }).start();
            } else {
                picture.setImageBitmap(decodeFile(fileName));
            }
            TextView title = (TextView) converView.findViewById(R.id.title);
            title.setText(item.getTitle());
            TextView name = (TextView) converView.findViewById(R.id.name);
            name.setText(item.getName());
            TextView memo = (TextView) converView.findViewById(R.id.memo);

            // The three checks run in order, so if the data sets more than one flag the last one
            // wins, e.g. P1 and P3 both true shows the speciality text. Each '#' in the text
            // becomes a line break.
            if (item.isP1()) {
                memo.setText(item.getEducational().replaceAll("#", "\n"));
                memo.setVisibility(View.VISIBLE);
            }

            if (item.isP2()) {
                memo.setText(item.getExperience().replaceAll("#","\n"));
                memo.setVisibility(View.VISIBLE);
            }

            if (item.isP3()) {
                memo.setText(item.getSpeciality().replaceAll("#","\n"));
                memo.setVisibility(View.VISIBLE);
            }

            // Hides the memo when no flag is set; a recycled row may still have it visible from
            // another item.
            if(!item.isP1() && !item.isP2() && !item.isP3()){
                memo.setVisibility(View.GONE);
            }

            // buttons tagged 331, 332 and 333 toggle the educational, experience and speciality texts
            for (int i = 0; i < 3; i++) {
                // Tags run 331, 332, 333 and are matched as strings through findViewWithTag.
                int index = i + 331;
                final ImageButton btm = (ImageButton) converView
                        .findViewWithTag(String.valueOf(index));
                // Selected state mirrors the item's flag and is set on every bind because the view
                // may be recycled.
                if (index == 331) {
                    btm.setSelected(item.isP1());

                }
                if (index == 332) {
                    btm.setSelected(item.isP2());
                }
                if (index == 333) {
                    btm.setSelected(item.isP3());
                }
                // A new listener replaces the old one on each bind, capturing this row's position.
                btm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any tag other than 331 or 332 falls into the last branch and acts as
                        // 333.
                        int tag = Integer.parseInt(v.getTag().toString());
                        TeamItem tmp = objects.get(position);
                        // Pressing a button whose flag is set clears all three; otherwise only its
                        // own flag is set. Example: P1 true, press 332, giving P1 false, P2 true,
                        // P3 false.
                        if (tag == 331) {
                            if (tmp.isP1()) {
                                tmp.setP1(false);
                                tmp.setP2(false);
                                tmp.setP3(false);
                            } else {
                                tmp.setP1(true);
                                tmp.setP2(false);
                                tmp.setP3(false);
                            }
                        } else if (tag == 332) {
                            if (tmp.isP2()) {
                                tmp.setP1(false);
                                tmp.setP2(false);
                                tmp.setP3(false);
                            } else {
                                tmp.setP1(false);
                                tmp.setP2(true);
                                tmp.setP3(false);
                            }
                        } else {
                            if (tmp.isP3()) {
                                tmp.setP1(false);
                                tmp.setP2(false);
                                tmp.setP3(false);
                            } else {
                                tmp.setP1(false);
                                tmp.setP2(false);
                                tmp.setP3(true);
                            }
                        }
                        // The adapter does not redraw the row itself; the memo and button states
                        // only change when getView runs again.
                        parentFuction.getMessageFromSubClass(1031);
                    }
                });
            }
        }

        return converView;
    }

    /**
     * Stores the activity used for the 1031 message and for posting downloaded pictures to the UI
     * thread.
     */
    public void setParentFuction(Team parent) {
        parentFuction = parent;
    }

    public void resetButton() {

    }

    /**
     * Runs on the worker thread started in getView and blocks on network and file I/O; it never
     * touches views directly.
     */
    public void downloadFile(final String url, final ImageView img, FrameLayout bar, String id) {
        URL u = null;
        try {
            u = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        try {
            HttpURLConnection c = (HttpURLConnection) u.openConnection();
            c.setDoInput(true);
            c.connect();

            // The whole response body is held in memory before decoding.
            byte[] picture = getBytes(c.getInputStream());
            c.disconnect();

            final Bitmap bmp = BitmapFactory.decodeByteArray(picture, 0, picture.length);
            // Nothing that decodes: no cache file, so a later bind tries again.
            if (bmp == null) return;

            try {
                // id already carries the .jpg extension. A failure to open or write the file is
                // caught below, and then the picture is neither cached nor shown.
                String fileName = context.getFilesDir() + "/doctor/" + id;
                File file = new File(fileName);
                FileOutputStream out = new FileOutputStream(file);
                // The bitmap is re-encoded at JPEG quality 90 rather than saved as the received
                // bytes.
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();
                // View changes must run on the UI thread, so the update is posted through the
                // activity, and only while the row still shows this picture.
                parentFuction.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The tag was set in getView to the same path string, so a row rebound to
                        // another member fails this check.
                        if (fileName.equals(img.getTag())) img.setImageBitmap(bmp);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (IOException e) {
            // A network failure is only logged; no file is written, so the next bind of the row
            // starts another download.
            e.printStackTrace();
        }
    }

    // reads the whole stream into a byte array
    private byte[] getBytes(InputStream is) throws IOException {

        int len;
        // Reads in 1 KB chunks until read returns -1; a read may return fewer bytes, e.g. a
        // 2500-byte body can arrive as 1024, 1024 and 452.
        int size = 1024;
        byte[] buf = new byte[size];

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        while ((len = is.read(buf, 0, size)) != -1) {
            bos.write(buf, 0, len);
            bos.flush();
        }
        return bos.toByteArray();
    }

    /**
     * Decodes a cached file with purgeable options; returns null for a null path, and
     * BitmapFactory also returns null when the file cannot be decoded.
     */
    public Bitmap decodeFile(String f) {
        Bitmap b = null;

        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPurgeable = true;
        try {
            // getField finds only public fields, so on a platform without inNativeAlloc a
            // NoSuchFieldException is logged and decoding goes ahead without that option.
            Field field = BitmapFactory.Options.class.getField("inNativeAlloc");
            field.setBoolean(o, true);
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (SecurityException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        } catch (NoSuchFieldException e1) {
            e1.printStackTrace();
        }


        if (f != null) {
            b = BitmapFactory.decodeFile(f, o);
        }

        return b;
    }


}
