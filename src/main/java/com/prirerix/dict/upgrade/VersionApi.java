/*
 * Retrofit call for latest_version.json under the base URL, parsed into VersionInfo.
 */
package com.prirerix.dict.upgrade;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface VersionApi {
    @GET("latest_version.json")
    Observable<VersionInfo> getVersion();
}
