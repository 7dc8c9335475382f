package com.obrono.Entity;

/**
 * One message of the in-app notification centre, as stored in its table.
 */
public class NotificationCenterItems {

    private String id;
    private String type;
    private String title;
    private String content;
    private String action;
    private String readState;
    private String hasImage;
    private String imgUrl;
    private String actionData;
    private String creationDate;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getAction() { return action; }
    public void setAction(String action) { this.action = action; }
    public String getReadState() { return readState; }
    public void setReadState(String readState) { this.readState = readState; }
    public String getHasImage() { return hasImage; }
    public void setHasImage(String hasImage) { this.hasImage = hasImage; }
    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
    public String getActionData() { return actionData; }
    public void setActionData(String actionData) { this.actionData = actionData; }
    public String getCreationDate() { return creationDate; }
    public void setCreationDate(String creationDate) { this.creationDate = creationDate; }
}
