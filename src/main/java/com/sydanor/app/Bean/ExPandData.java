/*
 * Pairs a section title with its list of devices; the fields are public and also exposed through
 * getters and setters, and the list is kept as the reference passed in.
 */
package com.sydanor.app.Bean;

import com.sydanor.app.Bean.New.BaseDevice;

import java.util.List;

public class ExPandData {
    public String title;
    public List<BaseDevice> list;

    public ExPandData(String title, List<BaseDevice> list) {
        this.title = title;
        this.list = list;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<BaseDevice> getList() {
        return list;
    }

    public void setList(List<BaseDevice> list) {
        this.list = list;
    }

    /**
     * The list prints through List.toString and each BaseDevice's own toString.
     */
    @Override
    public String toString() {
        return "ExPandData{" +
                "title='" + title + '\'' +
                ", list=" + list +
                '}';
    }
}
