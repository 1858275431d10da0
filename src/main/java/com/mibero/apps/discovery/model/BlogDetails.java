/*
 * Plain holder for one blog entry: id, title, image, description, last update date and URL, all
 * kept as strings. The no-argument constructor leaves every field null so the setters can fill
 * them, while the six-argument constructor sets them all at once.
 */
package com.mibero.apps.discovery.model;

public class BlogDetails {
    private String blog_id;
    private String blog_title;
    private String image;
    private String blog_desc;
    private String last_update_date;
    private String blog_url;

    public BlogDetails(){}

    /**
     * The argument order is id, title, image, description, date, URL; image comes before the
     * description, which differs from the getter order.
     */
    public BlogDetails(String blog_id, String blog_title, String image, String blog_desc, String last_update_date, String blog_url) {
        this.blog_id = blog_id;
        this.blog_title = blog_title;
        this.image = image;
        this.blog_desc = blog_desc;
        this.last_update_date = last_update_date;
        this.blog_url = blog_url;
    }

    public String getBlog_id() {
        return blog_id;
    }

    public void setBlog_id(String blog_id) {
        this.blog_id = blog_id;
    }

    public String getBlog_title() {
        return blog_title;
    }

    public void setBlog_title(String blog_title) {
        this.blog_title = blog_title;
    }

    public String getBlog_desc() {
        return blog_desc;
    }

    public void setBlog_desc(String blog_desc) {
        this.blog_desc = blog_desc;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLast_update_date() {
        return last_update_date;
    }

    public void setLast_update_date(String last_update_date) {
        this.last_update_date = last_update_date;
    }

    public String getBlog_url() {
        return blog_url;
    }

    public void setBlog_url(String blog_url) {
        this.blog_url = blog_url;
    }
}
