/*
 * Downloads one file from a URL on a background thread, writing it under Statistics.ROOT and
 * publishing percentage progress as strings. The caller passes a list whose element 0 is the URL
 * and element 1 the file name relative to ROOT. The callback hears processStart before the work
 * begins and processFinish after it ends, whether the download succeeded or failed. A cancelled
 * task never calls onPostExecute, so processFinish is not sent then.
 */
package com.dravilin.essentialword;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class DownloadAudioTask extends AsyncTask<List<String>, String, Void>{
    public static final String TAG = "DownloadAudioTask";
    public AsyncDLResponse asyncDLResponse;

    public DownloadAudioTask(AsyncDLResponse asyncDLResponse){
        this.asyncDLResponse = asyncDLResponse;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        asyncDLResponse.processStart();
    }

    @Override
    protected Void doInBackground(List<String>... params) {
        // ROOT must hold the target directory before the task runs.
        String path = Statistics.ROOT+"/"+params[0].get(1);
        File file = new File(path);
        try {
            URL url = new URL(params[0].get(0));
            int fileLength = url.openConnection().getContentLength();
            InputStream is = new BufferedInputStream(url.openStream(), 8192);

            file.createNewFile();
            DataOutputStream outputStream = new DataOutputStream(new FileOutputStream(file));

            // The copy loop reads in 1024-byte chunks.
            byte data[] = new byte[1024];
            long total = 0;
            int count;
            while ((count = is.read(data)) != -1) {
                // Cancelling stops the copy early; the streams are still closed, and the unfinished
                // file is then deleted.
                if (isCancelled()) {
                    break;
                }
                total += count;
                // total is a long, so total * 100 cannot overflow int. Example: a 2048-byte file
                // reports 50 after the first chunk and 100 after the second.
                int progress = (int) (total * 100 / fileLength);
                publishProgress(String.valueOf(progress));
                outputStream.write(data, 0, count);
            }

            outputStream.flush();
            outputStream.close();
            is.close();
            if (isCancelled()) {
                file.delete();
            }
        }catch (Exception e){
            // A failed download leaves no part of the file behind, so a later play fetches it again.
            file.delete();
            Log.e(TAG, e.getMessage()+"");
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        asyncDLResponse.processFinish();
    }

    public interface AsyncDLResponse{
        void processStart();
        void processFinish();
    }

}
