/*
 * Lets setContent fill the body that ApiResponse.getBody returns.
 */
package model;

public class PayloadData extends ApiResponse {
    public void setContent(String content) {
        body = content;
    }
}
