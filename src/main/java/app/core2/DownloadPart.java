/*
 * Downloads one byte range of a URL into a local file through the libGDX Net API, appending to a
 * partial file to resume. download only sends the request and returns. The response listener then
 * streams the body to disk on whatever thread the Net implementation calls it from, updating
 * percent and status for callers to poll. cancelCheck is tested after each chunk of up to 1024
 * bytes.
 */
package app.core2;

import app.quaviren.QuaviRenManager;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.net.HttpParametersUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class DownloadPart {
    //progress completion percentage
    public int percent;

    //final url to call to download
    public String url;

    //parameters sent with the request
    public Map headers;

    //holds final destination
    public FileHandle target;

    //requested byte range; the start is advanced when resuming
    public long rangeStart;
    public long rangeEnd;

    //checked while downloading; returning true cancels the download
    public Condition cancelCheck;

    /**
     * Set when an existing target file moved rangeStart forward; it decides whether the body is
     * appended.
     */
    public boolean resumed = false;

    public boolean usePost;


    public int status;


    public DownloadPart(String url, FileHandle target, long rangeStart, long rangeEnd) {
        this.url = url;
        this.target = target;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
    }
    //status meaning
    //0=not started
    //1=downloading
    //2=finished
    //3=failed


    public void download() {
        // Console output happens only when debug mode is off.
        if (!GameController.isDebugMode())
            System.out.println("[ABM-E][CLD] DownloadPart->download:" + this.url + ", byte_range=" + this.rangeStart + "-" + this.rangeEnd);


        //update status
        this.status = 1;
        // Cleared on each call and set below only when a partial file exists.
        resumed = false;

        try {

            if (this.target.exists()) {
                if (!GameController.isDebugMode())
                    System.out.println("[[ABM-E][CLD] DownloadPart file detected: resuming..." + this.target.length());
                // Resumes from what is on disk: range 0 to 1000 with 400 bytes saved requests 400
                // to 1000. A file that already covers the range finishes without any request.
                this.rangeStart += this.target.length();
                resumed = true;

                if (this.rangeStart >= this.rangeEnd) {
                    this.percent = 100;
                    this.status = 2;
                    return;
                }
            }
            /*1st, create http request*/
            Net.HttpRequest httpRequest = new Net.HttpRequest(this.usePost ? "POST" : "GET");

            /*enable resume*/
            httpRequest.setHeader("Range", "Bytes=" + this.rangeStart + "-" + this.rangeEnd);

            /*2nd, set url*/
            httpRequest.setUrl(this.url);


            // Thirty seconds, in milliseconds.
            httpRequest.setTimeOut(30000);

            /*3rd, add parameters*/
            if (this.headers != null)
                httpRequest.setContent(HttpParametersUtils.convertHttpParameters(this.headers));


            QuaviRenManager.initNet();

            /*4th, send*/

            QuaviRenManager.netImpl.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                    InputStream is = null;
                    java.io.OutputStream os = null;

                    try {
                        int statusCode = httpResponse.getStatus().getStatusCode();
                        // 200 carries a full body and 206 a partial one; any other code fails the
                        // part.
                        if (statusCode == 200 || statusCode == 206) {


                            // Percent is measured against the range still left to fetch, so 300
                            // bytes of a 600 byte remainder reads as 50.
                            long size = DownloadPart.this.rangeEnd - DownloadPart.this.rangeStart;
                            is = httpResponse.getResultAsStream();
                            // Appends when resuming with a partial response and overwrites otherwise.
                            os = DownloadPart.this.target.write(resumed && statusCode == 206);
                            byte[] buffer = new byte[1024];
                            long bytesRead = 0;
                            int bytesinit = 0;
                            boolean cancel = false;
                            // read returns -1 at end of stream. Each chunk is written before
                            // progress and cancellation are checked.
                            while ((bytesinit = (is.read(buffer, 0, buffer.length))) != -1) {
                                os.write(buffer, 0, bytesinit);
                                bytesRead += bytesinit;
                                DownloadPart.this.percent = (int) (((double) bytesRead / (double) size) * 100);

                                if (DownloadPart.this.cancelCheck != null) {
                                    if (DownloadPart.this.cancelCheck.test()) {
                                        cancel = true;
                                        break;
                                    }
                                }
                            }

                            is.close();
                            os.close();

                            // A cancelled download counts as failed, but the bytes already written
                            // stay in the file, so a later call resumes from them.
                            if (cancel) {
                                DownloadPart.this.status = 3;
                                if (!GameController.isDebugMode())
                                    System.out.println("[ABM-E][CLD]DownloadPart force timeout");
                            } else {
                                DownloadPart.this.status = 2;
                            }

                            if (!GameController.isDebugMode())
                                System.out.println("[ABM-E][CLD] bytes read " + bytesRead);

                        } else {
                            if (!GameController.isDebugMode())
                                System.out.println("[ABM-E][CLD] Response Failed exception " + DownloadPart.this.url);
                            DownloadPart.this.status = 3;
                        }
                    } catch (Throwable t) {
                        if (!GameController.isDebugMode())
                            System.out.println("ABM-E][CLD] Response Failed exception " + DownloadPart.this.url);
                        t.printStackTrace();
                        DownloadPart.this.status = 3;
                    } finally {
                        try {
                            if (is != null) {
                                is.close();
                            }
                            if (os != null) {
                                os.close();
                            }
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }

                        // Any path that did not reach finished, including a thrown exception, ends
                        // as failed.
                        if (DownloadPart.this.status != 2) DownloadPart.this.status = 3;
                    }
                }


                @Override
                public void failed(Throwable throwable) {

                    if (!GameController.isDebugMode())
                        System.out.println("[ABM-E][CLD] Response Failed Failed " + DownloadPart.this.url);
                    throwable.printStackTrace();
                    // A transport failure reported by the Net layer marks the part failed.
                    DownloadPart.this.status = 3;
                }

                @Override
                public void cancelled() {
                    // Cancellation by the Net layer also counts as failed.
                    DownloadPart.this.status = 3;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
