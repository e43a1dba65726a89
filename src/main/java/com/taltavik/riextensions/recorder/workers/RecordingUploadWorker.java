package com.taltavik.riextensions.recorder.workers;

import app.common.ObjectList;
import app.remoteconfig.RecorderConfig;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.tornelor.fast.intercept.RedirectTraffic;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uploads recorder files from the app's recorderData directory in one multipart POST, then deletes
 * the files the server lists as uploaded. It always reports success, even when listing, upload or
 * parsing fails.
 */
public class RecordingUploadWorker extends Worker {
    Context context;

    public RecordingUploadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams ) {
        super(context, workerParams);
        this.context = context;
    }

    public static SharedPreferences getExtensionPrefs(Context context) {
        try {
            return context.getSharedPreferences("com.taltavik.extension", Context.MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private int getLaunchCount(){
        return getInputData().getInt("launchCount",-1);
    }

    private int getRecorderFileIndex(){
        return getInputData().getInt("recorderFileIndex",-1);
    }

    /**
     * Returns defaultValue for a null key or the text "null". Any failure, including
     * getExtensionPrefs returning null, gives "" rather than defaultValue.
     */
    public static String readData(Context activity, String key, String defaultValue) {
        try {
            if (key == null || key.equalsIgnoreCase("null"))
                return defaultValue;

            SharedPreferences prefs = getExtensionPrefs(activity);

            String value = prefs.getString(key, defaultValue);

            return value;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Orders files newest launch first, then "buffered" files, then higher index first. Names are
     * expected as dash-separated fields with the launch count at field 2 and the index at field 3.
     * For example, launch 5 sorts before launch 4.
     */
    private static File[] sort(File files[]){
        ObjectList<File> fileList = new ObjectList<>();

        for(int i=0; i<files.length; i++)
        {
            fileList.add(files[i]);
        }

        try
        {
            Collections.sort(fileList.items, new Comparator<File>() {
                @Override
                public int compare(File file1, File file2) {
                    try
                    {
                        String[] split1= file1.getName().split("-");
                        String[] split2= file2.getName().split("-");

                        // An unparsable or short name makes compare return 0 (equal). This can
                        // give inconsistent ordering, which Collections.sort may reject; the outer
                        // catch then leaves the list in its original order.
                        int launchCount1 = Integer.parseInt(split1[2]);
                        int launchCount2 = Integer.parseInt(split2[2]);

                        int index1= Integer.parseInt(split1[3]);
                        int index2= Integer.parseInt(split2[3]);

                        if(launchCount1 != launchCount2)
                        {

                            return launchCount1 < launchCount2 ? 1:-1;
                        }
                        //Buffer files always on top
                        if(split1[split1.length-2].contains("buffered"))
                        {
                            return -1;
                        }
                        else if(split2[split2.length-2].contains("buffered"))
                        {
                            return 1;
                        }

                        if(index1>index2)
                            return -1;
                        else if(index1<index2)
                            return 1;

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    return 0;
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        File temp[]= new File[fileList.size()];

        for(int i=0; i< temp.length; i++)
        {
            temp[i]= fileList.get(i);
        }

        return temp;
    }

    /**
     * Builds the multipart body by hand. Each file becomes a "file[]" part, and each key=value
     * pair in requestParams becomes a text part. Returns the response body, which may be an error
     * body, or null if any exception occurs.
     */
    public static String uploadFileToServer(String uploadServerUrl,String requestParams, ObjectList<File> fileList)
    {
        System.out.println("Utility.java >>> uploadFileToServer("+ uploadServerUrl+ ", "+ fileList+")");

        String lineEnd = "\r\n";
        String twoHyphens = "--";
        String boundary =  "*****";
        int bytesRead, bufferSize;
        byte[] buffer;

        HttpURLConnection connection = null;
        DataOutputStream outputStream;

        try
        {

            long a =System.currentTimeMillis();
            URL url = new URL(uploadServerUrl);

            if(uploadServerUrl.contains("https://"))
            {
                connection = (HttpsURLConnection) RedirectTraffic.checkConnection(url).openConnection();
            }
            else
            {
                connection = (HttpURLConnection) RedirectTraffic.checkConnection(url).openConnection();
            }

            long connectTime = System.currentTimeMillis() - a;
            System.out.println("UPLOADED CONNECTION:" + connectTime);

            connection.setRequestMethod("POST");

            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestProperty("enctype", "multipart/form-data");
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(90000);

            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);



            OutputStream outputStream1 = connection.getOutputStream();
            System.out.println("UPLOADED STREAM 1:" + connectTime);
            outputStream = new DataOutputStream(outputStream1);

            System.out.println("UPLOADED STREAM 2:" + (System.currentTimeMillis() - a));


            long ByteWrite = 0;

            for(int i=0; i< fileList.size(); i++)
            {
                FileInputStream fileInputStream = new FileInputStream(fileList.get(i));

                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"file[]\"; filename=\"" + fileList.get(i).getName() +"\"" + lineEnd);
                outputStream.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);

                outputStream.writeBytes(lineEnd);

                // available() is used as the remaining size. An empty file gives a zero-length
                // buffer, so read returns 0 and the part is sent with no content.
                bufferSize  = Math.min(fileInputStream.available(), 512 * 1024);
                buffer = new byte[bufferSize];

                // read file and write it into form...
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                while (bytesRead > 0)
                {
                    ByteWrite += bytesRead;
                    // Only the bytesRead bytes filled by this read are written, so the body
                    // matches the file.
                    outputStream.write(buffer, 0, bytesRead);
                    bufferSize = Math.min(fileInputStream.available(), 512 * 1024);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }

                // send multipart form data necesssary after file data...
                outputStream.writeBytes(lineEnd);
                fileInputStream.close();

            }

            System.out.println("UPLOADED WRITE: " + ByteWrite + " Bytes : " + (System.currentTimeMillis() - a));

            String [] split= requestParams.split("&");

            System.out.println("UPLOADED SPLIT:" + (System.currentTimeMillis() - a));

            a =System.currentTimeMillis();

            for(int i=0; i<split.length; i++)
            {
                if(!split[i].contains("="))
                    continue;

                // A value containing '=' is cut at its second '='. For example, "a=b=c" sends only
                // "b" for field "a".
                String []data = split[i].split("=");

                if(data.length <2)
                    continue;

                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"" + data[0] +"\"" + lineEnd);
                outputStream.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
                outputStream.writeBytes(lineEnd);

                outputStream.writeBytes(data[1]);

                outputStream.writeBytes(lineEnd);
            }
            System.out.println("UPLOADED POST WRITE:" + (System.currentTimeMillis() - a));

            // The closing boundary must come after all parts. Anything written after this line
            // would be outside the form.
            outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
            outputStream.flush();
            outputStream.close();
            System.out.println("UPLOADED POST WRITE :" + (System.currentTimeMillis() - a));

            connection.connect();

            BufferedReader responseStreamReader;

            // Codes of 400 and above have no input stream, so the body is read from the error
            // stream instead.
            if (connection.getResponseCode() < 400)
                responseStreamReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            else
                responseStreamReader = new BufferedReader(new InputStreamReader(connection.getErrorStream()));


            String line = "";
            StringBuilder stringBuilder = new StringBuilder();

            while ((line = responseStreamReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            responseStreamReader.close();

            String response = stringBuilder.toString();

            System.out.println("Server response:" + response);

            System.out.println("UPLOADED POST RESPONSE :" + (System.currentTimeMillis() - a));

            return response;

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally
        {

            if(connection != null)
            {
                try
                {
                    connection.disconnect();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }


    @NonNull
    @Override
    public Result doWork() {

        try {

            long maxBytes = getInputData().getLong("max_upload_bytes", 5000000);
            long currBytes = 0;
            String url = getInputData().getString("url");
            String requestParams = getInputData().getString("requestParams");
            // A missing "requestParams" input becomes the literal text "null" here. That segment
            // has no '=' and is skipped during upload.
            requestParams += "&requestSource=uploadWorker";

            String response = null;

            System.out.println("<<RecordingWorker :(Running) max upload bytes are " + maxBytes);

            // listFiles() returns null when the directory is missing. sort() then throws on
            // files.length, the outer catch logs it, and the worker still succeeds.
            File[] privateRootDir = new File(this.context.getFilesDir()+"/recorderData").listFiles();
            privateRootDir = sort(privateRootDir);

            ObjectList <File> fileConfigStore = new ObjectList<>();

            if (privateRootDir.length > 0) {
                // The loop is bounded by RecorderConfig.maxUploadBytes, not by the
                // "max_upload_bytes" input read above, which is only logged. The check runs before
                // a file is added, so the batch can exceed the limit by one file. For example,
                // with a limit of 5,000,000, three files of 2,000,000 bytes are all taken (0, 2M
                // and 4M are each within the limit), for 6,000,000 in total.
                for(int i = 0; i < privateRootDir.length && currBytes <= RecorderConfig.maxUploadBytes; i++)
                {
                    File file = privateRootDir[i];
                    String fileName = file.getName();
                    long fileSize = file.length();
                    // The result is discarded, but a name without a numeric third dash field
                    // throws here and aborts the whole run.
                    Integer.parseInt(fileName.split("-")[2]);

                    // Empty files are skipped, so they are never sent and never deleted by this
                    // worker.
                    if(fileSize > 0) {
                        fileConfigStore.add(privateRootDir[i]);
                        currBytes += fileSize;
                    }
                }


                System.out.println("<<RecordingWorker :(Has File)  " + privateRootDir[0].getName());

                response = uploadFileToServer(url, requestParams, fileConfigStore);

                // A null response from a failed upload makes this throw, so no files are deleted
                // in that case.
                JSONObject uploadResponse = new JSONObject(response);


                if (uploadResponse.has("uploadedFiles"))
                {
                    JSONArray fileResponse = uploadResponse.getJSONArray("uploadedFiles");

                    for (int j = 0; j < fileResponse.length(); j++) {
                        // The server may send names with a "recording-" prefix. Stripping it
                        // yields the on-disk name, which is then used for both parsing and the
                        // delete path.
                        String fileName = fileResponse.getString(j).replace("recording-", "");
                        String[] fileSplit = fileName.split("-");
                        int index = Integer.MAX_VALUE;

                        // The index is only parsed from names with more than four dash fields.
                        // Otherwise index stays Integer.MAX_VALUE, which never passes the index
                        // check, so such files are deleted only by the launch-count test.
                        if(fileSplit.length > 4)
                        {
                            try
                            {
                                index = Integer.parseInt(fileSplit[3]);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }

                        // A file is deleted if it belongs to an earlier launch, or to the current
                        // run's indexes below the recorder's current file index. An index of 0 is
                        // never deleted by the index test. When the input data is absent, both
                        // getters return -1, so neither test can pass.
                        if (Integer.parseInt(fileSplit[2]) < getLaunchCount() || (index > 0 && index < getRecorderFileIndex()))
                        {
                            try {
                                File fileToDelete = new File(this.context.getFilesDir() + "/recorderData/" + fileName);
                                // The trailing separator makes the prefix check match only entries
                                // inside recorderData. Without it, a sibling directory such as
                                // "recorderData2" would also match.
                                String recorderDirPath = new File(this.context.getFilesDir() + "/recorderData").getCanonicalPath() + File.separator;

                                // Canonical paths resolve ".." in server-supplied names, so a
                                // deletion can only target a file under recorderData.
                                if (!fileToDelete.getCanonicalPath().startsWith(recorderDirPath)) {
                                    System.out.println("<<RecordingWorker :(Failed Deleting File)  " + fileName);
                                } else if (fileToDelete.delete()) {
                                    System.out.println("<<RecordingWorker :(Deleting File)  " + fileName);
                                } else {
                                    System.out.println("<<RecordingWorker :(Failed Deleting File)  " + fileName);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            }
            System.out.println("<<RecordingWorker :(Done)  " + response);
        }  catch (Exception e) {
            e.printStackTrace();
        }

        return Result.success();
    }
}
