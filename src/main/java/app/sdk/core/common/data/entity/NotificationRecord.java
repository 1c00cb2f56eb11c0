/*
 * A Room entity, so each instance maps to one table row. Room reads and writes it through the
 * getter and setter pairs, and MessageAdapter shows its title, time and body.
 */
package app.sdk.core.common.data.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A push message kept for the message history: title, body, the time it arrived and the app it
 * belongs to.
 */
@Entity
public class NotificationRecord {

    /**
     * Room treats an id of 0 as unset and assigns one on insert, so new records leave it alone.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;

    private String title;

    private String body;

    /**
     * Stored as text exactly as given; no format is enforced here.
     */
    private String time;

    private String appId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
