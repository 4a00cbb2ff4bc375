/*
 * Each method sends one request to a full URL given at call time, since @Url replaces any relative
 * path. Every call returns the raw response body, so callers parse it. Calendars, events and
 * contacts each have post, put, delete and get. Bulk puts take a prebuilt RequestBody. Posts and
 * list deletes are serialized by the converter of the Retrofit that built the service.
 */
package com.cyderel.mobile.backup.retrofit;

import com.cyderel.mobile.backup.entity.calendar.BGCalendar;
import com.cyderel.mobile.backup.entity.calendar.Event;
import com.cyderel.mobile.backup.entity.contact.BGContact;

import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The account server's backup calls. Every URL is built by the caller from the stored user and
 * device hrefs.
 */
public interface BackupRetrofitService {

    @GET
    Call<ResponseBody> getRestoreOperations(@Url String url);

    @POST
    Call<ResponseBody> postCalendar(@Url String url, @Body BGCalendar calendar);

    @PUT
    Call<ResponseBody> putCalendarsBulk(@Url String url, @Body RequestBody body);

    @DELETE
    Call<ResponseBody> deleteCalendar(@Url String url, @Query("id") String id);

    @GET
    Call<ResponseBody> getCalendars(@Url String url);

    @POST
    Call<ResponseBody> postEventsBulk(@Url String url, @Body List<Event> events);

    @PUT
    Call<ResponseBody> putEventsBulk(@Url String url, @Body RequestBody body);

    @HTTP(method = "DELETE", hasBody = true)
    Call<ResponseBody> deleteEventsBulk(@Url String url, @Body List<String> ids);

    @GET
    Call<ResponseBody> getEvents(@Url String url);

    @POST
    Call<ResponseBody> postContactsBulk(@Url String url, @Body List<BGContact> contacts);

    @PUT
    Call<ResponseBody> putContactsBulk(@Url String url, @Body RequestBody body);

    @HTTP(method = "DELETE", hasBody = true)
    Call<ResponseBody> deleteContactsBulk(@Url String url, @Body RequestBody body);

    @GET
    Call<ResponseBody> getContacts(@Url String url);
}
