/*
 * Carries one gallery image for display as a serializable bean. It has two constructors: one fills
 * all seven fields, and the no-argument one leaves every field null so setters can fill them. It
 * has no database mapping of its own. equals and hashCode use six fields and skip gallery_state,
 * while toString prints all seven.
 */
package com.mibero.apps.discovery.model;

import java.io.Serializable;

@SuppressWarnings("ALL")
public class GallerySlider implements Serializable{

    /**
     * Creator and created_by are separate fields, and both take part in equality, so two slides
     * are equal only when both of these match.
     */
    private   String Creator ;
    private  String created_by;
    private  String gallery_title;
    private String gallery_desc;
    private String creation_time;
    private String image_path;
    private String gallery_state;

    public GallerySlider(String creator, String created_by, String gallery_title, String gallery_desc, String creation_time, String image_path, String gallery_state) {
        Creator = creator;
        this.created_by = created_by;
        this.gallery_title = gallery_title;
        this.gallery_desc = gallery_desc;
        this.creation_time = creation_time;
        this.image_path = image_path;
        this.gallery_state = gallery_state;
    }

    /**
     * Every field stays null here. equals and hashCode handle null fields, so two instances built
     * this way are equal and both hash to 0.
     */
    public GallerySlider() {
    }

    public String getCreator() {
        return Creator;
    }

    public void setCreator(String creator) {
        Creator = creator;
    }

    public String getCreated_by() {
        return created_by;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }
    public String getGallery_title() {
        return gallery_title;
    }

    public void setGallery_title(String gallery_title) {
        this.gallery_title = gallery_title;
    }

    public String getGallery_desc() {
        return gallery_desc;
    }

    public void setGallery_desc(String gallery_desc) {
        this.gallery_desc = gallery_desc;
    }

    public String getCreation_time() {
        return creation_time;
    }

    public void setCreation_time(String creation_time) {
        this.creation_time = creation_time;
    }

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof is false for null, so a null argument returns false here. A subclass instance
        // can still compare equal.
        if (!(o instanceof GallerySlider)) return false;

        GallerySlider that = (GallerySlider) o;

        if (Creator != null ? !Creator.equals(that.Creator) : that.Creator != null) return false;
        if (created_by != null ? !created_by.equals(that.created_by) : that.created_by != null)
            return false;
        if (gallery_title != null ? !gallery_title.equals(that.gallery_title) : that.gallery_title != null)
            return false;
        if (gallery_desc != null ? !gallery_desc.equals(that.gallery_desc) : that.gallery_desc != null)
            return false;
        if (creation_time != null ? !creation_time.equals(that.creation_time) : that.creation_time != null)
            return false;
        // gallery_state is not checked, so two slides that differ only in state are equal, and a
        // HashSet keeps just one of them.
        return image_path != null ? image_path.equals(that.image_path) : that.image_path == null;
    }

    @Override
    public int hashCode() {
        // Uses the same six fields as equals in the same order, folding each one in with 31, so
        // equal slides always hash alike.
        int result = Creator != null ? Creator.hashCode() : 0;
        result = 31 * result + (created_by != null ? created_by.hashCode() : 0);
        result = 31 * result + (gallery_title != null ? gallery_title.hashCode() : 0);
        result = 31 * result + (gallery_desc != null ? gallery_desc.hashCode() : 0);
        result = 31 * result + (creation_time != null ? creation_time.hashCode() : 0);
        result = 31 * result + (image_path != null ? image_path.hashCode() : 0);
        return result;
    }

    public String getGallery_state() {
        return gallery_state;
    }

    public void setGallery_state(String gallery_state) {
        this.gallery_state = gallery_state;
    }

    @Override
    public String toString() {
        // Unlike equals, this includes gallery_state, so two slides that are equal can still print
        // differently.
        return "GallerySlider{" +
                "Creator='" + Creator + '\'' +
                ", created_by='" + created_by + '\'' +
                ", gallery_title='" + gallery_title + '\'' +
                ", gallery_desc='" + gallery_desc + '\'' +
                ", creation_time='" + creation_time + '\'' +
                ", image_path='" + image_path + '\'' +
                ", gallery_state='" + gallery_state + '\'' +
                '}';
    }
}
