/*
 * Gson model of the server's version record, also written to and read back from the local version
 * file.
 */
package com.prirerix.dict.upgrade;

import com.google.gson.annotations.SerializedName;

/**
 * code 升级代码
 * level 紧急程度
 * date 发布日期
 * version 端上显示的版本
 * name 应用名称
 */
public class VersionInfo {
    @SerializedName("code")
    public int code;

    @SerializedName("level")
    public int level;

    @SerializedName("date")
    public String date;

    @SerializedName("version")
    public String version;

    @SerializedName("name")
    public String name;

    @SerializedName("content")
    public String content;

    /**
     * Compared, ignoring case, with the downloaded APK's MD5 before it is installed.
     */
    @SerializedName("md5")
    public String md5;

    /**
     * Appended to the base URL to form the download address.
     */
    @SerializedName("uri")
    public String uri;

    @SerializedName("market")
    public String[] market;
}
