/*
 * Retrofit endpoint that returns one page of the user's traffic log as TrafficLog rows inside an
 * ApiResponse.
 */
package com.github.kr328.clash.data.api

import com.github.kr328.clash.data.remote.ApiResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface TrafficApiService {

    /**
     * The dates are typed Any? and sent as their string form. Retrofit leaves null arguments out
     * of the query, so with the defaults it sends record_type d, page 1 and limit 50.
     */
    @GET("/api/v1/user/stat/getTrafficLog")
    suspend fun getTrafficLog(
        @Query("start_date") startDate: Any? = null,
        @Query("end_date") endDate: Any? = null,
        @Query("record_type") recordType: String? = "d",
        @Query("page") page: Int? = 1,
        @Query("limit") limit: Int? = 50
    ): ApiResponse<List<TrafficLog>>
}
