/*
 * Holds one help question and answer plus a flag for whether the answer is expanded; the flag
 * defaults to false, so answers start collapsed.
 */
package hk.com.quaroren.client.business.model;

/**
 * One question and answer of the help centre.
 */
public class HelpItem {

    private String question;
    private String answer;
    private boolean displayAnswer;//是否展开答案

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public boolean isDisplayAnswer() {
        return displayAnswer;
    }

    public void setDisplayAnswer(boolean displayAnswer) {
        this.displayAnswer = displayAnswer;
    }
}
