package com.prirerix.dict.upgrade;

import d.d.b.x.c_2;

/**
 * code 升级代码
 * level 紧急程度
 * date 发布日期
 * version 端上显示的版本
 * name 应用名称
 */
public class VersionInfo {
    @c_2("code")
    public int code;

    @c_2("level")
    public int level;

    @c_2("date")
    public String date;

    @c_2("version")
    public String version;

    @c_2("name")
    public String name;

    @c_2("content")
    public String content;

    @c_2("md5")
    public String md5;

    @c_2("uri")
    public String uri;

    @c_2("market")
    public String[] market;
}
