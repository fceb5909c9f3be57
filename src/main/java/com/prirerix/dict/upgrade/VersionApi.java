package com.prirerix.dict.upgrade;

import f.a.h_2;

import n.s.d_2;

public interface VersionApi {
    @d_2("latest_version.json")
    h_2<VersionInfo> getVersion();
}
