/*
 * Outcome of one upload attempt: the server reply or error text, a row count whose meaning depends
 * on the uploader, and a success flag.
 */
package analytics.upload;

public class UploadResult {
    public String response;
    public boolean success;
    public int rowCount;

    public UploadResult(String response, int rowCount, boolean success) {
        this.success = success;
        this.response = response;
        this.rowCount = rowCount;
    }

    public int getRowCount() {
        return rowCount;
    }

    public boolean isSuccess() {
        return success;
    }
}
