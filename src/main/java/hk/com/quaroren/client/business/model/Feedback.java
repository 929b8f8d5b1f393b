/*
 * Holds the feedback text; the no-argument constructor and setter let a JSON library create and
 * fill it.
 */
package hk.com.quaroren.client.business.model;

/**
 * User feedback text, sent as JSON.
 */
public class Feedback {

    private String content;

    public Feedback() {

    }

    public Feedback(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
