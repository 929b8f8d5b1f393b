/*
 * Payload of the feedback form: an int category, the user's contact text, the message body, and
 * the images already uploaded, each a suggestionImage holding only a URL. There is no constructor
 * that sets fields, so everything starts as null or 0. Because 0 is itself a listed category, an
 * unset type cannot be told apart from a chosen one.
 */
package hk.com.quaroren.client.business.model;

import java.util.List;

/**
 * Suggestion of the contact-us screen, sent as JSON.
 */
public class Suggestion {

    private int type;//0 建议, 1 合作, 2 投诉, 3 其他
    private String contactInfo;
    private String content;
    private List<suggestionImage> suggestionImageList;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContactInfo() {
        return contactInfo;
    }

    public void setContactInfo(String contactInfo) {
        this.contactInfo = contactInfo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<suggestionImage> getSuggestionImageList() {
        return suggestionImageList;
    }

    public void setSuggestionImageList(List<suggestionImage> suggestionImageList) {
        this.suggestionImageList = suggestionImageList;
    }
}
