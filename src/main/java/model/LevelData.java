/*
 * Holds one content string behind a plain getter and setter.
 */
package model;

public class LevelData {
    private String content;

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
