/*
 * Holds the server endpoints the app calls, as mutable static strings. Most entries are bare paths
 * that begin with a slash and carry no host. Others are complete URLs, formed when the class is
 * initialized by prefixing MyApplication.baseURL, baseURL2 or cmsURL. Those prefixed values are
 * copied at that moment, so they do not follow later changes to MyApplication's fields until
 * init() runs and rebuilds them. Callers therefore have to know which form a field holds before
 * combining it with a host.
 */
package com.melraro.base.application;

import com.melraro.base.ui.activity.MyApplication;

/**
 * Only static members are declared, so nothing depends on an instance. Every field except the six
 * volunteer-order paths can be reassigned by any code in the app.
 */
public class ServiceConstants {

    /**
     * The six volunteer-order paths are final fields initialized with string literals, which makes
     * them compile-time constants. The Java compiler copies their text into each class that uses
     * them, so editing one means recompiling those callers. Reading one does not by itself trigger
     * this class's static initialization.
     */
    public static final String POST_ORDER_VOLUNTEER_ADD = "/talk/volunteer/addorder";

    public static final String POST_ORDER_VOLUNTEER_CANCEL = "/talk/volunteer/cancelorder";

    public static final String POST_ORDER_VOLUNTEER_CONFIRM = "/talk/volunteer/confirmorder";

    public static final String POST_ORDER_VOLUNTEER_DELETE = "/talk/volunteer/deleteorder";

    public static final String POST_ORDER_VOLUNTEER_GETINFO = "/talk/volunteer/getorderinfo";

    public static final String POST_ORDER_VOLUNTEER_REFUSE = "/talk/volunteer/refuseorder";

    /**
     * Captured once from MyApplication.baseURL when this class is initialized. If that field is
     * still null at that moment, BASEURL is null too. The concatenated fields further down then
     * begin with the literal text null, for example null/search/sickness, until init() is called
     * after a real value is in place.
     */
    public static String BASEURL = MyApplication.baseURL;
    /**
     * Mirrors MyApplication.baseURL2 in the same way BASEURL mirrors baseURL. Several absolute
     * entries below are built on this second base rather than the first.
     */
    public static String BASEURL_V3 = MyApplication.baseURL2;
    /**
     * This is a bare host name with no scheme or path, unlike the entries around it. init() does
     * not reassign it; MyApplication.initURL sets it from the QR_HOST setting.
     */
    public static String QR_HOST = HostConfig.QR_HOST;

    /**
     * From here most entries are host-less paths. init() does not touch any of them, so a base URL
     * change never alters them, and whatever joins them to a host decides which server they reach.
     */
    public static String GET_COUNTRY = "/location/list-country";

    public static String GET_PROVINCE = "/location/list-province";

    public static String GET_CITY = "/location/list-city";

    public static String GET_USER_INFO_BY_USER_ID = "/member/userinfo/read/user_id";

    public static String GET_HOSPITAL = "/hospital/pagelist";

    public static String GET_SEARCH_HOSPITAL = "/search/hospital";

    public static String GET_LIST_TRANK = "/member/doctor/listrank";

    public static String GET_HOSPITAL_OFFICE = "/hospital/read";

    public static String GET_DOCTORINFO_BY_USERID = "/member/doctor/userid";

    public static String GET_DOCTORINFO_SHOW = "/member/doctor/show";

    public static String GET_FRIEND_CREATE_LIST = "/member/friend/listcreate";

    public static String GET_IS_SET_PAY_PASSWORD = "/payment/account/issetsecret";

    public static String GET_IS_PAY_PASSWORD_SURE = "/payment/account/secretcheck";

    public static String GET_PAYMENTS_BALANCE = "/payment/account/balance";

    public static String GET_PAYMENTS_BANKS = "/payment/pay/listbank";

    public static String GET_PAYMENTS_ACCOUNT_RECORD = "/payment/account/record";

    public static String GET_CONSULT_ORDER_LIST_P = "/talk/consult/listofuser";

    public static String GET_CONSULT_ORDER_LIST_D = "/talk/consult/listofdoctor";

    public static String GET_CONSULT_BOOK_LIST_P = "/book/listofuser";

    public static String GET_CONSULT_BOOK_LIST_D = "/book/listofdoctor";

    public static String GET_DOCTOR_LISTPRICE = "/member/doctor/listprice";

    public static String GET_PAYMENTS_CARD_LIST = "/payment/account/listcard";

    /**
     * These three price-list paths already contain a query string, so any further parameter
     * appended to them has to start with & rather than ?. They differ only in the type value: tel,
     * talk or plus.
     */
    public static String GET_DOCTOR_PRICE_LIST_BOOK = "/api/member/price/list?type=tel";

    public static String GET_DOCTOR_PRICE_LIST_ORDER = "/api/member/price/list?type=talk";

    public static String GET_DOCTOR_PRICE_LIST_PLUS_SIGN = "/api/member/price/list?type=plus";

    public static String POST_VERIFY_REGIST = "/member/verify/sms-register";

    public static String POST_VERIFY_RESET = "/member/verify/sms-resetpwd";

    public static String POST_VERIFY_RESET_PAY = "/payment/verify/sms-resetsecret";

    public static String POST_REGIST = "/member/register/tele";

    public static String POST_REST_PWD = "/member/password/reset";

    public static String POST_UPDATE_PWD = "/member/password/update";

    public static String POST_UPDATE_USER_INFO = "/member/userinfo/update";

    public static String POST_LOGIN = "/member/login";

    public static String POST_FRIEND_CREATE = "/member/friend/create";

    public static String POST_FRIEND_PASS = "/member/friend/pass";

    public static String POST_TALK_PIC = "/talk/upload/pic";

    public static String POST_TALK_VOICE = "/talk/upload/voice";

    public static String POST_SEND_FEEDBACK = "/cms/feedback/post";

    public static String POST_PAY_SET = "/payment/account/setsecret";

    public static String POST_PAY_UPDATE = "/payment/account/updatesecret";

    public static String POST_PAY_RESET = "/payment/account/resetsecret";

    public static String POST_PAYMENTS_GEN = "/payment/flow/generate";

    public static String POST_PAYMENTS_CARD_ADD = "/payment/card/bind";

    public static String POST_PAYMENTS_CARD_LIST = "/payment/card/list";

    public static String POST_PAYMENTS_CARD_UNBIND = "/payment/card/unbind";

    public static String POST_PAYMENTS_CASH = "/payment/account/cash";

    public static String POST_DOCTOR_UPDATE_API = "/api/member/doctor/update";

    public static String POST_DOCTOR_UPDATE_PROFILE_API = "/api/member/doctor/set-profile";

    public static String POST_DOCTOR_UPDATE_PRICE_API = "/api/member/doctor/set-price";


    /**
     * The plus-order endpoints sit under /api, unlike the consult and book order paths that
     * follow, which have no such prefix.
     */
    public static String POST_ORDER_PLUS_CREATE = "/api/order/plus/create";

    public static String GET_ORDER_PLUS_LIST_PATIENTS = "/api/order/plus/paginator";

    public static String GET_ORDER_PLUS_LIST_DOCTOR = "/api/order/plus/doctor-paginator";

    public static String GET_ORDER_PLUS_INFO = "/api/order/plus/orderinfo";

    public static String POST_ORDER_PLUS_ACCEPT = "/api/order/plus/accept";

    public static String POST_ORDER_PLUS_REJECT = "/api/order/plus/reject";

    public static String POST_ORDER_PLUS_CANCEL = "/api/order/plus/cancel";

    public static String POST_ORDER_PLUS_DELETE = "/api/order/plus/delete";

    public static String POST_ORDER_PLUS_PAY = "/api/order/plus/pay";


    public static String POST_ORDER_SUBMIT = "/talk/consult/addorder";

    public static String POST_ORDER_CANCEL = "/talk/consult/cancelorder";

    public static String POST_ORDER_PAY = "/talk/consult/pay";

    public static String POST_ORDER_DELETE = "/talk/consult/deleteorder";

    public static String GET_ORDER_INFO = "/talk/consult/getorderinfo";

    public static String POST_ORDER_CONFIRM = "/talk/consult/confirmorder";

    public static String POST_ORDER_REJECT = "/talk/consult/refuseorder";

    public static String POST_ORDER_LINK = "/talk/consult/relatedcase";

    public static String GET_BOOK_INFO = "/book/bookinfo";

    public static String POST_BOOK_ADD = "/book/add";

    public static String POST_BOOK_MODIFY = "/book/modify";

    public static String POST_BOOK_PAY = "/book/pay";

    public static String POST_BOOK_SUPPLY = "/book/supply";

    public static String POST_BOOK_CANCEL = "/book/cancel";

    public static String POST_BOOK_DELETE = "/book/delete";

    public static String POST_BOOK_REJECT = "/book/refuse";

    public static String POST_BOOK_CONFIRM = "/book/confirm";

    public static String POST_BOOK_SET = "/book/set";

    public static String POST_FOLLOW_ADD = "/member/follow/add";

    public static String POST_FOLLOW_CANCEL = "/member/follow/cancel";

    public static String POST_FOLLOW_LIST = "/member/follow/list";

    public static String GET_EVENT_LIST = "/calendar/event/list";

    public static String GET_EVENT_ADD = "/calendar/event/add";

    public static String GET_EVENT_UPDATE = "/calendar/event/update";

    public static String GET_EVENT_DELETE = "/calendar/event/delete";

    public static String GET_CASE_LIST = "/anamnesis/case/list";

    public static String POST_CASE_VIEW_LIST = "/anamnesis/case/viewcase";

    public static String GET_CASE_INFO = "/anamnesis/case/caseinfo";

    /**
     * The same /anamnesis/case/recordofcase path appears again below as POST_CASE_RECORD_LIST, but
     * there it is already prefixed with baseURL. Changing the server path means editing both. The
     * two fields are not interchangeable, since only one of them includes a host.
     */
    public static String GET_CASE_INFO_RECORD = "/anamnesis/case/recordofcase";

    /**
     * Shares its path with POST_CASE_INFO_RECORD_INFO, which is the absolute form, so the same
     * two-place rule applies.
     */
    public static String GET_CASE_INFO_RECORD_INFO = "/anamnesis/category/listofrecord";


    /**
     * Start of the entries built on MyApplication.baseURL during class initialization. Unlike the
     * bare paths above, they are complete URLs, so prefixing a host again would double it. init()
     * recomputes each of them with an identical expression. A new entry of this kind needs a
     * matching line there, or it keeps the base it was first built with.
     */
    public static String GET_CASE_SICKNESS = MyApplication.baseURL + "/search/sickness";

    public static String POST_CASE_CATEGORY = MyApplication.baseURL + "/anamnesis/category/listcategory";

    public static String POST_CASE_ADD_RECORD = MyApplication.baseURL + "/anamnesis/category/addrecord";

    public static String POST_CASE_UPDATE = MyApplication.baseURL + "/anamnesis/case/update";

    public static String POST_CASE_ADD = MyApplication.baseURL + "/anamnesis/case/add";

    public static String POST_CASE_RECORD_LIST = MyApplication.baseURL + "/anamnesis/case/recordofcase";

    public static String POST_CASE_DELETE_CASE = MyApplication.baseURL + "/anamnesis/case/delete";

    public static String POST_CASE_INFO_RECORD_INFO = MyApplication.baseURL + "/anamnesis/category/listofrecord";

    public static String POST_CASE_INFO_RECORD_DELETE = MyApplication.baseURL + "/anamnesis/category/deleterecord";

    public static String POST_CASE_INFO_RECORD_UPDATE_FIELD = MyApplication.baseURL + "/anamnesis/category/updatefield";

    public static String POST_CASE_INFO_RECORD_UPLOAD_PIC = MyApplication.baseURL + "/anamnesis/upload/pic";

    public static String POST_CASE_INFO_RECORD_UPLOAD_VOICE = MyApplication.baseURL + "/anamnesis/upload/voice";

    public static String GET_NOTIFY_LIST = "/notify/pagelist";

    public static String WAP_PROTOCOL = "/company/protocol";

    public static String WAP_ABOUT = "/company/aboutus";

    /**
     * Ends directly after flow_id=, so the text concatenated onto it becomes that parameter's
     * value. An empty suffix leaves the parameter present but blank.
     */
    public static String WAP_PAY = "/payment/pay/flow?flow_id=";

    /**
     * This path and the next few WAP paths end with a slash, so an identifier concatenated onto
     * them forms the last path segment with no extra separator.
     */
    public static String WAP_JUMP_MEMBER = "/jump/member/";

    public static String WAP_DOCTOR = "/jump/doctor/";

    public static String WAP_PICC_DOCTOR = "/doctor/";

    public static String WAP_GROUP = "/qrcode/group/";

    public static String WAP_HELP = "/help/";

    /**
     * Differs from WAP_HELP only by the type=1 query. WAP_USER_HELP_DOCTOR below has the same
     * relationship to WAP_USER_HELP.
     */
    public static String WAP_HELP_DOCTOR = "/help/?type=1";

    public static String WAP_USER_HELP = "/help/manual";

    public static String WAP_USER_HELP_DOCTOR = "/help/manual?type=1";

    /**
     * The trailing slash lets a file name be appended straight onto it. init() rebuilds it from
     * baseURL along with the case URLs above, even though it is declared among the WAP paths.
     */
    public static String UPGRADE_APK_URL = MyApplication.baseURL + "/android/";

    public static String POST_PAY_DEPODIT = "/api/pay/deposit/genflow";

    public static String GET_DOCTOR_MY_PATIENTS = "/api/member/follow/fans-paginator";

    public static String POST_DOCTOR_GROUP_CREATE = "/api/talk/group/create";

    public static String GET_DOCTOR_MY_GROUP = "/api/talk/group/mygroup";

    public static String POST_DOCTOR_GROUP_CHOOSE_CONFIRM = "/api/talk/group/confirmInvite";

    public static String POST_DOCTOR_GROUP_IGNORE_INVITE = "/api/talk/group/ignoreInvite";

    public static String POST_DOCTOR_GROUP_MESSAGE_DELETE = "/api/talk/group/delMsg";

    public static String GET_DOCTOR_GROUP_GET_INFO = "/api/talk/group/getGroupInfo";

    public static String GET_DOCTOR_GROUP_MEMBER_PAGINATOR = "/api/talk/group/member-paginator";

    public static String GET_DOCTOR_GROUP_MEMBER_UID = "/api/talk/group/member-uid";

    public static String GET_DOCTOR_GROUP_GET_INFO_MEMBERS = "/api/talk/group/getGroupInfoWithMembers";

    public static String POST_DOCTOR_GROUP_MEMBER_DELETE = "/api/talk/group/delMember";

    public static String POST_DOCTOR_GROUP_INFO_EDIT = "/api/talk/group/editGroupInfo";

    public static String POST_DOCTOR_GROUP_FAZED = "/api/talk/group/fazed";

    public static String POST_DOCTOR_GROUP_QUIT = "/api/talk/group/quit";

    public static String POST_DOCTOR_GROUP_DISSOLVE = "/api/talk/group/dissolve";

    public static String POST_DOCTOR_GROUP_CHOOSE_DOCTOR = "/api/talk/group/invite";

    public static String POST_DOCTOR_GROUP_CHOOSE_PARIENTS = "/api/talk/group/join";

    public static String POST_DOCTOR_GROUP_REPORT = "/api/report/report/postReport";

    public static String GET_DOCTOR_PAGINATOR = "/api/member/doctor/paginator";

    public static String GET_CURRENT_USER_INFO = "/api/member/user/current";


    public static String GET_BATCH_PROMPT = "/api/dme/batch/getPrompt";

    public static String GET_BATCH_HISTORY_PAGINATOR = "/api/dme/batch/historyPaginator";

    public static String GET_BATCH_ALLOCATION = "/api/dme/batch/allocation";

    public static String GET_BATCH_EXTENDED_PROCESSING_TIME = "/api/dme/batch/extendedProcessingTime";

    public static String GET_BATCH_PATIENT = "/api/dme/batch/getPatient";


    public static String GET_BATCH_INTRAOCULAR_PRESSURE_HISTORY = "/api/dme/batch/listIntraocularPressureHistory";

    public static String GET_BATCH_FILM_LIST = "/api/dme/batch/getFilmList";

    public static String POST_BATCH_CANCEL_HANDLE = "/api/dme/batch/cancelHandle";

    public static String POST_BATCH_DIAGNOSIS = "/api/dme/batch/diagnosis";

    public static String GET_BATCH_DIAGNOSIS = "/api/dme/batch/getDiagnosis";

    public static String GET_GROUP_INFO = "/api/talk/group/showGroupInfo";


    public static String GET_GROUP_DOCTOR_LIST= "/api/talk/group/groupDoctorPaginator";

    public static String POST_GROUP_APPLY_JOIN= "/api/talk/group/applyJoin";

    public static String GET_GROUP_APPLY_LIST= "/api/talk/group/applyPaginator";

    public static String POST_GROUP_APPLY_CONSENT= "/api/talk/group/consentApply";

    public static String POST_GROUP_APPLY_REFUSE= "/api/talk/group/refuseApply";

    public static String POST_GROUP_SET_ADMINISTRATORS= "/api/talk/group/setAdministrators";

    public static String GET_GROUP_UNTREATED= "/api/talk/group/getUntreated";


    public static String GET_USER_INFO= "/api/member/user/getUserInfo";

    public static String POST_FANS_REMARK= "/api/member/follow/modifyFansRemark";

    /**
     * Holds MyApplication.cmsURL itself with nothing appended. It equals that base as it stood at
     * class initialization or at the last init() call.
     */
    public static String URL_CONSULT_MAIN= MyApplication.cmsURL;

    public static String URL_CONSULT_MAIN_PATIENTS= MyApplication.cmsURL + "/patient.html";

    public static String POST_RESEARCH_ADD="/api/Record/Research/add";


    /**
     * The device and auth paths from here are bare paths again, even though absolute ones come
     * just before them. A field's position in the class does not show which form it takes.
     */
    public static String POST_DEVICE_REGISTER = "/device/register";

    public static String POST_AUTH_LOGIN = "/auth/login";

    public static String POST_DEVICE_LOGOUT = "/auth/logout";

    public static String GET_HOSPITAL_FACULTY_LIST = "/hospital/faculty/list";

    public static String GET_DOCTOR_BY_FACULTY_ID = "/doctor/profile/searchByRealnameFacultyId";

    /**
     * Entries from here to the end of the field list are built on MyApplication.baseURL2, and
     * init() rebuilds each of them from baseURL2.
     */
    public static String GET_PICC_GROUP_COMMUNITY_LIST = MyApplication.baseURL2 + "/group/community/list";

    public static String POST_DOCTOR_CASE_ADD_PATIENT = MyApplication.baseURL2+"/anamnesis/patient/add";

    public static String POST_DOCTOR_CASE_PATIENT_UPDATE = MyApplication.baseURL2+"/anamnesis/patient/update";

    public static String POST_DOCTOR_CASE_PATIENT_DELETE = MyApplication.baseURL2+"/anamnesis/patient/delete";

    public static String GET_DOCTOR_CASE_PATIENT_LIST = MyApplication.baseURL2+"/anamnesis/patient/paginator";

    public static String GET_DOCTOR_CASE_CASE_LIST = MyApplication.baseURL2+"/anamnesis/case/paginator";

    public static String POST_DOCTOR_CASE_CASE_COPY = MyApplication.baseURL2+"/anamnesis/case/copy";

    public static String POST_APP_UPGRADE = MyApplication.baseURL2+"/app/upgrade";

    public static String GET_TEMPLATE_LIST = MyApplication.baseURL2+ "/profile-survey/template/list";

    public static String GET_TEMPLATE_LIST_PERIOD = MyApplication.baseURL2+ "/profile-survey/template/listPeriod";

    public static String POST_TEMPLATE_SEND = MyApplication.baseURL2+ "/profile-survey/template/send";

    public static String GET_SURVEY_EXIST = MyApplication.baseURL2+ "/profile-survey/survey/exist";

    public static String GET_SURVEY_LIST = MyApplication.baseURL2+ "/profile-survey/survey/list";

    public static String GET_SURVEY_READ = MyApplication.baseURL2+ "/profile-survey/survey/read";

    /**
     * The questionnaire pages come in three sets of preview, save and get pages, one set per
     * questionnaire name, plus a single tongji page. Name casing differs between sets (questionjsk
     * versus questionNPI and questionZabs). init() repeats each string exactly, so a rename has to
     * be made in both places.
     */
    public static String WAB_SRT_QUESTION_JSK_PREVIEW = MyApplication.baseURL2+ "/questions/questionjsk_preview.html";

    public static String WAB_SRT_QUESTION_NPI_PREVIEW = MyApplication.baseURL2+ "/questions/questionNPI_preview.html";

    public static String WAB_SRT_QUESTION_ZABS_PREVIEW = MyApplication.baseURL2+ "/questions/questionZabs_preview.html";

    public static String WAB_SRT_QUESTION_JSK_SAVE = MyApplication.baseURL2+ "/questions/questionjsk_save.html";

    public static String WAB_SRT_QUESTION_NPI_SAVE = MyApplication.baseURL2+ "/questions/questionNPI_save.html";

    public static String WAB_SRT_QUESTION_ZABS_SAVE =  MyApplication.baseURL2+ "/questions/questionZabs_save.html";

    public static String WAB_SRT_QUESTION_JSK_GET = MyApplication.baseURL2+ "/questions/questionjsk_get.html";

    public static String WAB_SRT_QUESTION_NPI_GET = MyApplication.baseURL2+ "/questions/questionNPI_get.html";

    public static String WAB_SRT_QUESTION_ZABS_GET =  MyApplication.baseURL2+ "/questions/questionZabs_get.html";

    public static String WAB_SRT_QUESTION_TONG_JI = MyApplication.baseURL2+ "/questions/tongji.html";



    // Rebuilds the absolute URLs after MyApplication's base URLs have changed.
    public static void init() {

        // Refreshes the two base copies first. The remaining assignments read MyApplication
        // directly rather than BASEURL or BASEURL_V3, so their results do not depend on this
        // order.
        BASEURL = MyApplication.baseURL;

        BASEURL_V3 = MyApplication.baseURL2;

        // Each line repeats its field's declaration initializer word for word. Example: with
        // baseURL first set to A and later to B, POST_CASE_ADD holds A/anamnesis/case/add until
        // this method runs and B/anamnesis/case/add afterwards. Calling init() when no base has
        // changed just recomputes the same strings. Bare paths and the final volunteer fields are
        // left as they are.
        GET_CASE_SICKNESS = MyApplication.baseURL + "/search/sickness";

        POST_CASE_CATEGORY = MyApplication.baseURL + "/anamnesis/category/listcategory";

        POST_CASE_ADD_RECORD = MyApplication.baseURL + "/anamnesis/category/addrecord";

        POST_CASE_UPDATE = MyApplication.baseURL + "/anamnesis/case/update";

        POST_CASE_ADD = MyApplication.baseURL + "/anamnesis/case/add";

        POST_CASE_RECORD_LIST = MyApplication.baseURL + "/anamnesis/case/recordofcase";

        POST_CASE_DELETE_CASE = MyApplication.baseURL + "/anamnesis/case/delete";

        POST_CASE_INFO_RECORD_INFO = MyApplication.baseURL + "/anamnesis/category/listofrecord";

        POST_CASE_INFO_RECORD_DELETE = MyApplication.baseURL + "/anamnesis/category/deleterecord";

        POST_CASE_INFO_RECORD_UPDATE_FIELD = MyApplication.baseURL + "/anamnesis/category/updatefield";

        POST_CASE_INFO_RECORD_UPLOAD_PIC = MyApplication.baseURL + "/anamnesis/upload/pic";

        POST_CASE_INFO_RECORD_UPLOAD_VOICE = MyApplication.baseURL + "/anamnesis/upload/voice";

        // Rebuilt with the baseURL group even though its declaration sits further down among the
        // WAP paths.
        UPGRADE_APK_URL = MyApplication.baseURL + "/android/";


        // The two cmsURL entries depend on a third base, independent of baseURL and baseURL2, and
        // are refreshed together here.
        URL_CONSULT_MAIN= MyApplication.cmsURL;

        URL_CONSULT_MAIN_PATIENTS= MyApplication.cmsURL + "/patient.html";


        // From here every assignment uses MyApplication.baseURL2. The lines follow the same order
        // as the declarations, so the two lists can be compared entry by entry when one is added
        // or renamed.
        GET_PICC_GROUP_COMMUNITY_LIST = MyApplication.baseURL2 + "/group/community/list";

        POST_DOCTOR_CASE_ADD_PATIENT = MyApplication.baseURL2+"/anamnesis/patient/add";

        POST_DOCTOR_CASE_PATIENT_UPDATE = MyApplication.baseURL2+"/anamnesis/patient/update";

        POST_DOCTOR_CASE_PATIENT_DELETE = MyApplication.baseURL2+"/anamnesis/patient/delete";

        GET_DOCTOR_CASE_PATIENT_LIST = MyApplication.baseURL2+"/anamnesis/patient/paginator";

        GET_DOCTOR_CASE_CASE_LIST = MyApplication.baseURL2+"/anamnesis/case/paginator";

        POST_DOCTOR_CASE_CASE_COPY = MyApplication.baseURL2+"/anamnesis/case/copy";

        POST_APP_UPGRADE = MyApplication.baseURL2+"/app/upgrade";

        GET_TEMPLATE_LIST = MyApplication.baseURL2+ "/profile-survey/template/list";

        GET_TEMPLATE_LIST_PERIOD = MyApplication.baseURL2+ "/profile-survey/template/listPeriod";

        POST_TEMPLATE_SEND = MyApplication.baseURL2+ "/profile-survey/template/send";

        GET_SURVEY_EXIST = MyApplication.baseURL2+ "/profile-survey/survey/exist";

        GET_SURVEY_LIST = MyApplication.baseURL2+ "/profile-survey/survey/list";

        GET_SURVEY_READ = MyApplication.baseURL2+ "/profile-survey/survey/read";

        WAB_SRT_QUESTION_JSK_PREVIEW = MyApplication.baseURL2+ "/questions/questionjsk_preview.html";

        WAB_SRT_QUESTION_NPI_PREVIEW = MyApplication.baseURL2+ "/questions/questionNPI_preview.html";

        WAB_SRT_QUESTION_ZABS_PREVIEW = MyApplication.baseURL2+ "/questions/questionZabs_preview.html";

        WAB_SRT_QUESTION_JSK_SAVE = MyApplication.baseURL2+ "/questions/questionjsk_save.html";

        WAB_SRT_QUESTION_NPI_SAVE = MyApplication.baseURL2+ "/questions/questionNPI_save.html";

        WAB_SRT_QUESTION_ZABS_SAVE =  MyApplication.baseURL2+ "/questions/questionZabs_save.html";

        WAB_SRT_QUESTION_JSK_GET = MyApplication.baseURL2+ "/questions/questionjsk_get.html";

        WAB_SRT_QUESTION_NPI_GET = MyApplication.baseURL2+ "/questions/questionNPI_get.html";

        WAB_SRT_QUESTION_ZABS_GET =  MyApplication.baseURL2+ "/questions/questionZabs_get.html";

        // Last rebuilt field. If init() is never called, none of the absolute URLs change after
        // class initialization, even when MyApplication's bases do. Nothing here is synchronized,
        // so a thread reading these fields while init() runs may see some built on the old base
        // and some on the new one.
        WAB_SRT_QUESTION_TONG_JI = MyApplication.baseURL2+ "/questions/tongji.html";


    }

}
