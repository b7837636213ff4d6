/*
 * Declares the server API as a Retrofit interface. Each method POSTs to a path relative to
 * Const.HOST and returns an Observable of BaseBean wrapping the payload type, for use with
 * ObserverManager subclasses. Methods with a RequestBody send JSON that the caller builds. Methods
 * without one send a POST with no body. RetrofitManager's interceptor sets Content-Type and the
 * auth headers on every call, so the @Headers annotations here repeat a value that is set anyway.
 */
package com.veltefen.bighealthjava.network;

import com.veltefen.bighealthjava.beans.BaseBean;
import com.veltefen.bighealthjava.beans.CancelHuaweiBean;
import com.veltefen.bighealthjava.beans.ConfigBean;
import com.veltefen.bighealthjava.beans.FileBean;
import com.veltefen.bighealthjava.beans.LoginBean;
import com.veltefen.bighealthjava.beans.MsgCodeBean;
import com.veltefen.bighealthjava.beans.MyQuestionBean;
import com.veltefen.bighealthjava.beans.PopBean;
import com.veltefen.bighealthjava.beans.PrivacyBean;
import com.veltefen.bighealthjava.beans.ReportBean;
import com.veltefen.bighealthjava.beans.UpdataCgmBean;
import com.veltefen.bighealthjava.beans.UpdateBean;
import com.veltefen.bighealthjava.beans.UserBean;
import com.veltefen.bighealthjava.beans.UserEquipmensBean;
import com.veltefen.bighealthjava.beans.WriteOffBean;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Instances come from RetrofitManager.getApiService and are not written by hand.
 */
public interface Request {
    /**
     * Login runs before a token exists, so the interceptor's Authorization header is whatever is
     * stored at that moment, possibly empty.
     */
    @Headers({"Content-Type: application/json"})
    @POST("auth/nt/login")
    Observable<BaseBean<LoginBean>> Login(@Body RequestBody body);

    /**
     * Returns a list payload, while the bind call below takes a JSON body describing the
     * equipment.
     */
    @POST("cgm/deviceUser/list")
    Observable<BaseBean<List<UserEquipmensBean>>> getUserEquipments();

    @Headers({"Content-Type: application/json"})
    @POST("cgm/deviceUser/bind")
    Observable<BaseBean<CancelHuaweiBean>> setUserEquipments(@Body RequestBody body);

    /**
     * Carries no body, so the server works out the account from the Authorization header alone.
     */
    @POST("cgm/deviceUser/cancelAuthorization")
    Observable<BaseBean<CancelHuaweiBean>> cancelHuaweiAuth();

    @POST("cgm/infoUser/detail")
    Observable<BaseBean<FileBean>> getUserFile();

    @POST("cgm/user/cancelAccount")
    Observable<BaseBean<WriteOffBean>> writeOff();

    @POST("cgm/cgmUser/detail")
    Observable<BaseBean<UserBean>> getUserInfo();

    /**
     * Uses the same path as Post.POST_URL, and this variant sends the readings as a JSON body.
     */
    @Headers({"Content-Type: application/json"})
    @POST("cgm/deviceUser/cgm")
    Observable<BaseBean<UpdataCgmBean>> updateCGMBloodSugar(@Body RequestBody body);

    /**
     * Posts to the same path with no body, so the server gets only the headers.
     */
    @POST("cgm/deviceUser/cgm")
    Observable<BaseBean<UpdataCgmBean>> updateCGMBloodSugar2();

    @POST("cgm/appConfig/cgmConfig")
    Observable<BaseBean<ConfigBean>> getConfig();

    /**
     * The JSON body carries whatever version information the caller puts in it, and the
     * interceptor's appVer header goes along with it.
     */
    @Headers({"Content-Type: application/json"})
    @POST("cgm/app/tlcUpgrade")
    Observable<BaseBean<UpdateBean>> getAppUpdate(@Body RequestBody body);

    @POST("cgm/reportUser/list")
    Observable<BaseBean<List<ReportBean>>> getUserReport();

    @Headers({"Content-Type: application/json"})
    @POST("cgm/questionnaire/list")
    Observable<BaseBean<MyQuestionBean>> getUserQuestionFiles(@Body RequestBody body);

    @POST("cgm/appConfig/cgmPolicy")
    Observable<BaseBean<PrivacyBean>> getPrivacyPolicy();

    @Headers({"Content-Type: application/json"})
    @POST("cgm/pop/commonPop")
    Observable<BaseBean<List<PopBean>>> getPop(@Body RequestBody body);

    /**
     * Sent before login, like Login, so it goes out with whatever token is stored.
     */
    @Headers({"Content-Type: application/json"})
    @POST("auth/nt/sendCode")
    Observable<BaseBean<MsgCodeBean>> getMsgCode(@Body RequestBody body);
}
