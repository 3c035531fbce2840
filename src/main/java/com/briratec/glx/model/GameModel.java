/*
 * Serializable data holder for one downloadable game, filled through its setters. Its identity is
 * its id alone: equals and hashCode ignore every other field, so lookups in sets or lists match a
 * game by id even when name, url or version differ.
 */
package com.briratec.glx.model;

import java.io.Serializable;

/**
 * A game offered for download (the Settings list and the 活动 ad). Two models are the same game
 * when their ids are equal.
 */
public class GameModel implements Serializable {

    private String id;
    private String name;
    private String icon;
    private String img;
    private String packages;
    private String size;
    private String url;
    private String versionName;
    private String introduce;
    private int downloadRoute;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getPackages() {
        return packages;
    }

    public void setPackages(String packages) {
        this.packages = packages;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public int getDownloadRoute() {
        return downloadRoute;
    }

    public void setDownloadRoute(int downloadRoute) {
        this.downloadRoute = downloadRoute;
    }

    @Override
    public boolean equals(Object o) {
        // Requires the other object to be a GameModel and this id to be non-null, so a model with
        // a null id is equal to no object, including another model with a null id.
        return o instanceof GameModel && id != null && id.equals(((GameModel) o).id);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal ids give equal hashes, and a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }
}
