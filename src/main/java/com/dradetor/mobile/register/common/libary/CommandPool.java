/*
 * Holds the shared vocabulary the app's parts use to talk to each other: int codes for handler
 * messages, task results, async task kinds and screen identifiers, String keys for intent extras
 * and stored items, and a few fixed Chinese label tables. No logic runs here. Correctness depends
 * on each sender and receiver referring to the same constant, so codes matter by value and keys by
 * their exact text. Many request codes are four digits. Their outcomes append one more digit, and
 * failure sub-codes append a digit to the No outcome.
 */
package com.dradetor.mobile.register.common.libary;

public class CommandPool {

    public static final String Cinfo ="Cinfo";
    //Intent Service
    public static final String intenType = "Intent.Flag";
    public static final String onLinebooking_VideoCode_Image = "Get online booking list VideoCode Image";
    //Handler
    //------stop service
    public static final int stopService = 1001;
    //------keepAlive
    public static final int keepAlive = 1002;
    //------get register
    public static final int isGetRegisterListData = 1003;
    /**
     * Outcome codes for the 1003 request are the request value with a trailing digit: 10031 for
     * Yes, 10032 for No and 10033 for finished. Later groups reuse this scheme.
     */
    public static final int isGetRegisterListData_Yes = 10031;
    public static final int isGetRegisterListData_No = 10032;
    public static final int isGetRegisterListData_Finsh = 10033;

    //------get clinicHour
    public static final int isGetClinicHourListData = 1004;
    public static final int isGetClinicHourListDataReturn_Yes = 10041;
    public static final int isGetClinicHourListDataReturn_No = 10042;
    public static final int isGetClinicHourListDataReturn_Finsh = 10043;


    //------network
    public static final int isNetworkOn = 1005;
    /**
     * The reply to isNetworkOn takes the next request number (1006) instead of a suffixed outcome
     * code.
     */
    public static final int isNetowrkOnReturn = 1006;
    //------keepAlive second countdown
    public static final int keepAliveSecondCountdown = 10;

    //------get clinicHourRest
    public static final int isGetClinicHourRestListData = 1007;
    public static final int isGetClinicHourRestListDataReturn_Yes = 10071;
    public static final int isGetClinicHourRestListDataReturn_No = 10072;
    public static final int isGetClinicHourRestListDataReturn_Finsh = 10073;


    //------get News list
    public static final int isGetNewsList = 1008;
    public static final int isGetNewsList_Yes = 10081;
    public static final int isGetNewsList_No = 10082;
    public static final int isGetNewsList_Finish = 10083;
    /**
     * Failure details hang off the No outcome: 10082 plus a digit gives 100821 for a network error
     * and 100822 for an unknown one, so a receiver can tell the reason apart from a plain No.
     */
    public static final int isGetNewsList_Fail_NetworkError = 100821;
    public static final int isGetNewsList_Fail_unknow = 100822;

    //------get NewsDetail
    public static final int GetNewsDetail = 10084;
    public static final int GetNewsDetailBack =10085;
    public static final int GetNewsNextPage = 10086;
    public static final int GetNewsNextPage_NoNewPage = 10087;

    //------get ClassRoom list(Daily Service)
    public static final int GetClassroomList =1009;
    public static final int isGetClassroomList_Yes = 10091;
    public static final int isGetClassroomList_No = 10092;
    public static final int isGetClassroomList_Finish = 10093;
    /**
     * Same suffix scheme as news: 10092 is No, and its network and unknown failures are 100921 and
     * 100922.
     */
    public static final int isGetClassroomList_Fail_NetworkError = 100921;
    public static final int isGetClassroomList_Fail_unknow = 100922;

    //------get Doctor List
    public static final int GetDoctorList = 1018;
    public static final int GetDoctorListBack = 10181;

    //------get Team List
    public static final int isGetTeamList = 1019;
    public static final int isGetTeamList_Yes = 10191;
    public static final int isGetTeamList_No = 10192;
    /**
     * The team group places its request/reply pair (10193, 10194) after its Yes/No outcomes,
     * inside the same 1019x range.
     */
    public static final int GetTeamList = 10193;
    public static final int GetTeamListBack = 10194;


    //------get ClassRoom list(Daily Service)
    public static final int isGetClassroomListRegister_Error = 10094;
    public static final int isGetClassroomListRegister_Finish = 10095;

    //------get Baby Picture list
    public static final int isGetBabyPictureList_Yes = 10101;//下載整張大圖
    public static final int isGetBabyPictureList_No = 10102;//已經有下載大圖
    public static final int isGetBabyPictureList_Finish = 10103;//完成，包括第一次及第N次下載或直接顯示
    public static final int isGetBabyPictureList_Fail_unknow =101022;//無法下載資料
    public static final int isGetBabyPictureList_Fail_NetworkError =101021;//網絡出錯而無法下載資料

    //------get Quiry Register(Clinic Hour Query) BackID
    public static final int isGetGetRegisterClinicList = 1011;
    /**
     * Besides Yes, No and Finish, this group adds False (10114) and UnKnow (10115) as separate
     * outcomes rather than as sub-codes of No.
     */
    public static final int isGetRegisterClinicList_Yes =10111;
    public static final int isGetRegisterClinicList_No = 10112;
    public static final int isGetRegisterClinicList_Finish = 10113;
    public static final int isGetRegisterClinicList_False =10114;
    public static final int isGetRegisterClinicList_UnKnow =10115;

    //------start to Booking Register(Select date) BackID
    public static final int isGetStartOnlineBookingStep1 = 1012;
    /**
     * Booking step codes put Error before Finish. For 1012, suffix 1 is Error, 2 Finish, 3 Finish
     * with parameters and 4 a wrong-date error, so a suffix digit does not mean the same thing
     * across groups.
     */
    public static final int isGetStartOnlineBookingStep1_Error = 10121;
    public static final int isGetStartOnlineBookingStep1_Finish = 10122;
    public static final int isGetStartOnlineBookingStep1_Finish_WithPara = 10123;
    public static final int isGetStartOnlineBookingStep1_Error_WrongDate = 10124;

    //------start to Booking Register(Get User Info) BackID
    public static final int isGetStartOnlineBookingStep2 = 1013;
    public static final int isGetStartOnlineBookingStep2_Error = 10131;
    public static final int isGetStartOnlineBookingStep2_Finish = 10132;
    public static final int isGetStartOnlineBookingStep2_Error_Timeout = 10133;
    public static final int isGetStartOnlineBookingStep2_Error_false = 10134;
    public static final int isGetStartOnlineBookingStep2_GetNewUser = 10135;
    public static final int isGetStartOnlineBookingStep2_GetCreateUser =10136;

    //------check my Booking Register(Get Input) BackID
    public static final int isGetStartOnlineBookingReader = 1014;
    public static final int isGetStartOnlineBookingReader_Error = 10141;
    public static final int isGetStartOnlineBookingReader_Finish = 10142;



    public static final int isGetStartOnlineBookingReader_init_Finish = 10143;
    public static final int isGetStartOnlineBookingReader_init_Error = 10144;

    public static final int isGetStartOnlineBookingReader_step1_Finish = 10146;
    public static final int isGetStartOnlineBookingReader_step1_Error = 10147;


    /**
     * The reader sub-stages fill 10143 to 10147 out of declaration order: NoRecorder takes 10145,
     * between the init and step1 pairs.
     */
    public static final int isGetStartOnLineBookingReader_NoRecorder =10145;


    //------start to cancal Booking Register(Get Input) BackID
    public static final int isGetStartOnlineBookingCancal = 1015;
    public static final int isGetStartOnlineBookingCancal_Error= 10151;
    public static final int isGetStartOnlineBookingCancal_Finish = 10152;
    public static final int isGetStartOnlineBookingCancal_InternalError = 10153;
    public static final int isGetStartOnlineBookingCancal_Again = 10154;

    //------start Download Involve DrugsList Register(Get Input) BackID
    public static final int isGetStartDurgsReader = 1016;
    public static final int isGetStartDurgsReader_Error= 10161;
    public static final int isGetStartDurgsReader_Finish = 10162;
    public static final int isGetStartDurgsReader_GetNextPage = 10163;
    public static final int isGetStartDurgsReader_NoRecorder = 10164;

    //------start Download Info List
    public static final int isGetInfoList = 1017;
    public static final int isGetInfoList_Yes = 10171;
    public static final int isGetInfoList_No = 10172;
    public static final int isGetInfoList_Finish = 10173;
    public static final int isGetInfoList_Fail_NetworkError = 101721;
    public static final int isGetInfoList_Fail_unknow = 101722;
    /**
     * Detail and paging codes mirror the news group one for one, with 1017 in place of 1008 (10174
     * to 10177 against 10084 to 10087).
     */
    public static final int GetInfoDetail = 10174;
    public static final int GetInfoDetailBack =10175;
    public static final int GetInfoNextPage = 10176;
    public static final int GetInfoNextPage_NoNewPage = 10177;

    //---- Get OnLineBooking Video Code Reader
    public static final int isGetStartOnlineBookingReader_GetVideoCode = 1021;
    /**
     * The reader video code request (1021) has a finish code here; the step-1 video code request
     * (1020) below has no outcome code in this class.
     */
    public static final int isGetStartOnlineBookingReader_GetVideoCode_finish =10211;

    //---- Get OnLineBooking Video Code Step1
    public static final int isGetStartOnlineBookingStep1_GetVideoCode = 1020;


    //-----
    public static final int HospitalID = 1100;

    //Message For UI
    public static final int showAlertDialog_notGetClinicHourTable =9003;
    /**
     * Dialog codes occupy 9001 to 9006, declared out of order. FansClub takes 9007 further down.
     */
    public static final int showAlertDialog_notGetRegisterListTable =9004;
    public static final int ShowAlertDialog_ServerError = 9001;//伺服器(軟體)錯誤，預留不足
    public static final int ShowAlertDialog_NetworkError =9002;//網路連接錯誤，預留不足
    public static final int ShowAlertDialog_UnknowError =9005;
    public static final int showNoNextPage = 9006;

    //ADUI_Command
    public static final int isADReady = 9901;
    public static final int isADReady_Yes = 99011;
    public static final int isADReady_No =99012;

    public static final int ChangeNextAD = 9902;

    public static final int OnLineBookingUserInfoDataInputData =1901;
    public static final int SericeStopAndRestart=1902;

    /**
     * ADisReady (99013) continues the isADReady suffixes after Yes (99011) and No (99012), though
     * it is declared apart from them.
     */
    public static final int ADisReady = 99013;

    public static final int AsyncTask_GetClinicHourTable =3001;
    public static final int AsyncTask_GetClinicHourRestTable = 3002;
    public static final int AsyncTask_GetNewRegisterNO= 3003;
    public static final int AsyncTask_OnlineBooking_Step1 =3004;
    public static final int AsyncTask_OnlineBooking_Step2 =3005;
    public static final int AsyncTask_OnlineBookingReader =3006;
    /**
     * Async task kinds run from 3001 to 3011. The reader's follow-up stage appends a digit to its
     * own kind, so 3006 becomes 30061.
     */
    public static final int AsyncTask_OnlineBookingReader_AfterGetDataInput =30061;
    public static final int AsyncTask_OnlineBookingReaderCancal =3007;
    public static final int AsyncTask_ClassrommRegister =3008;
    public static final int AsyncTask_DurgsRegister =3009;
    public static final int AsyncTask_OnlineBookingSetupVideoCode =3010;
    public static final int AsyncTask_OnlineBookingReaderCancalVideoCode =3011;


    //MainActivityCommand
    public static final int HospitalRegisterMainActivityID =2001;
    public static final int HospitalRegisterInfoActivityID =2002;
    public static final int HospitalRegisterMainMenuActivityID =2003;
    public static final int HospitalRegisterRegisterInfoActivityID =2004;

    //Booking Command
    public static final int HospitalRegisterBookingClinicHourListActivityID=2011;
    public static final int HospitalRegisterBookingSelectActivityID=2010;
    public static final int HospitalRegisterBookingClinicHourRestListActivityID=2012;
    public static final int HospitalRegisterBookingClinicRegisterActivityID=2013;

    public static final int HospitalRegisterBookingClinicRegisterReaderInputerActivityID = 2014;
    public static final int HospitalRegisterBookingClinicRegisterReaderActivityID=2015;
    public static final int HospitalRegisterBookingClinicRegisterDataInputActivityID=2016;


    public static final int HospitalRegisterServiceListActivityID=2020;
    public static final int HospitalRegisterMapActivityID=2021;
    public static final int HospitalRegisterTeamServiceActivityID=2022;
    public static final int HospitalRegisterNewsServiceActivityID = 2023;
    public static final int HospitalRegisterNewsServiceDetailActivityID = 2024;

    public static final int HospitalRegisterClassRoomServiceActivityID = 2025;
    public static final int HospitalRegisterClassRoomServiceRegisterActivityID = 2026;
    public static final int HospitalRegisterNursingHomeServiceActivityID = 2027;
    public static final int HospitalRegisterBabyPictureServiceActivityID = 2028;
    public static final int HospitalRegisterDrugsActivityID = 2029;
    public static final int HospitalRegisterDrugsListActivityID = 2030;
    public static final int HospitalRegisterAboutActivityID = 2031;
    public static final int HospitalRegisterInfoServiceActivityID = 2032;
    public static final int HospitalRegisterInfoServiceDetailActivityID = 2033;

    /**
     * Unlike the other screen IDs this one is 5001, outside the 20xx range; no other constant here
     * has that value.
     */
    public static final int HospitalRegisterListActivityID = 5001;



    public static final int HospitalRegisterRemindListActivityID = 2016;
    public static final int HospitalRegisterRemindSetupActivityID = 2017;


    /**
     * Data request codes 4001 to 4005 form their own range, separate from the handler requests
     * with similar names, for example getClinicHourListData 4001 versus isGetClinicHourListData
     * 1004.
     */
    public static final int getClinicHourListData =4001;
    public static final int getRegisterListData =4002;
    public static final int getClinicHourRestListData =4003;
    public static final int getRemindListData =4004;
    public static final int getRegisterClinicList =4005;

    //keyword for file and intern
    public static final String  allADItem ="all ad item";
    /**
     * These key strings match only by exact text, spaces and case included. Where a value has been
     * stored under one of them, changing the text leaves the old entry unreachable.
     */
    public static final String  percentArray ="show ad percent array list";
    public static final String  normalTime = "Normal AD show Time";
    public static final String  firstShowIndex = "First show ad index";

    //News
    public static final String newNewsList = "new News list";
    public static final String newUrlForDetail = "Target Url String";
    public static final String newStringForDetail = "Target News String";
    public static final String newsType = "Get News type";
    public static final String returnNewsType = "Return news type";

    //ClinicHour
    public static final String newClinicHourList = "new Clinic Hour list";
    public static final String newClinicHourDeptList = "new Clinic Hour Dept list";
    public static final String newClinicHourRestList = "new Clinic Hour Rest list";
    //RegisterList
    public static final String newRegisterClinicHourList_Day="new Register Clinic Hour List Day";
    public static final String newRegisterClinicHourList_Month="new Register Clinic Hour List Month";
    public static final String newRegisterClinicHourList_Year="new Register Clinic Hour List Year";

    public static final String newRegisterClinicHourList_DoctorList="new Register Clinic Hour DoctorList";

    //MaxDate
    public static final String newRegisterClinicHourList_MaxDate="new Register Clinic Hour Max Date";
    public static final String newRegisterClinicHourList_maxDate="new Register Clinic Hour List maxDate";

    public static final String newRegisterClinicHourList="new Register Clinic Hour List";
    public static final String pageIndex = "Page Index";
    public static final String departSelectType = "type";
    public static final String deptIndex = "Dept List Group by Index";
    public static final String onLinebookingReaderParams = "On Line query paramemter";
    public static final String onLinebookingReaderResult = "On Line booking result";
    public static final String onLineBookingReaderCancelResult = "On line booking cancal result";
    public static final String onLineBookingReaderCancelID = "On line booking cancal id";
    public static final String onLineBookingStep1Result = "OnLine booking step1 result";
    public static final String onLineBookingResult = "OnLine booking result";
    public static final String onLineBookingURL = "Online booking UrlString";
    public static final String onLineBookingInputParaValue = "Online booking input Para Value";
    public static final String onLineBookingParaValue = "Online booking Para Value";
    public static final String onLineBookingRemindParaValue = "Online booking para remind Para";
    public static final String userInfoString ="userInfoString";
    public static final String tamList = "New team list Group by dept";
    public static final String qaList = "all QAList";
    public static final String qaDetailUrl = "url string of QA detail";
    public static final String qaNowIndex = "Index of qa detail";
    public static final String qaReplyList = "all QA reply List";
    public static final String classRoomList = "new classroom list";
    public static final String babyPictureList = "new baby picture list";
    public static final String babyPictureIndex = "baby picture index";
    public static final String babyPictureYearMonthIndex = "new year and month of baby picture";
    public static final String questionList = "a list of user ask";
    public static final String questionBack = "a answer after post ask";
    public static final String classRoomRegisterPara = "Classroom register user input data";
    public static final String classRoomRegisterResult = "Classroom register result";
    public static final String classRoomRegisterUrl = "Classroom register url string";
    public static final String drugsIndex = "drugs index";
    public static final String drugsResult = "new drugs list";
    public static final String drugsPara = "drugs para";

    public static final String remindSetupDataString= "remindSetupDataString";
    public static final String remindNotificationString= "notification content";
    public static final String infoType= "Get Info type";
    public static final String infotringForDetail = "Target Info String";
    public static final String newInfoList = "new Info list";

    public static final String babyPictureTotalPage = "Total page of baby picture";

    /**
     * Request code 1010 heads the baby picture group whose outcomes (10101 to 10103) are declared
     * above. Paging results append a digit to GetBabyPageNextPage, so 10104 becomes 101041 to
     * 101044.
     */
    public static final int GetBabyPictureList = 1010;
    public static final int GetBabyPictureListAtIndex = 10101;
    public static final int GetBabyPictureListByNewYearAndMonth = 10105;
    public static final int GetBabyPageNextPage = 10104;
    public static final int GetBabypageNextPage_finiish = 101041;
    public static final int GetBabypageNextPage_Fail_NetworkError = 101042;
    public static final int GetBabypageNextPage_Fail_unknow = 101043;
    public static final int GetBabypageNextPage_noNext = 101044;


    /**
     * The two values share a long prefix and differ only after it. Code matching on them should
     * use these constants rather than retyped text, since a one-character difference makes a
     * different value.
     */
    public static final String callService = "com.dradetor.Hospital.Register.ArmedForceSSSD.sned.to.service";
    public static final String callActivity = "com.dradetor.Hospital.Register.ArmedForceSSSD.send.to.userinterface";

    public static final String firstStartup = "Is firsh start up";

    public static final int GetPageIndex = 2006;
    public static final int SetPageIndex = 2005;

    public static final int countDown = 3000;


    //NewRegister
    public static String newRegisterList = "new Register List";
    public static String newRegisterDeptList = "all dept List of register";


    public static final int FansClub =9007;

    //取得問題解答
    public static final int GetQA = 5103;
    /**
     * Q&A results differ from the earlier groups: Finish is 51031, the failures are 51032 and
     * 51033, and the next-page code is 51034.
     */
    public static final int GetQA_NextPage = 51034;
    public static final int GetQA_Finish = 51031;
    public static final int GetQA_Fail_NetworkError = 51032;
    public static final int GetQA_Fail_Unknow = 51033;

    //點擊問題後顯示的頁面
    public static final int GetQA_AddNew = 5201;
    public static final int GetQA_AddNew_Finish = 52011;
    /**
     * Fail is six digits, built from Finish (52011) plus a digit rather than from a No code. The
     * other AddNew results run 52013 to 52022 with gaps.
     */
    public static final int GetQA_AddNew_Fail = 520112;
    public static final int GetQA_AddNew_Fail_NetworkError = 52013;
    public static final int GetQA_AddNew_Fail_Unknow = 52014;

    public static final int GetQA_AddNew_AskQuestion = 52018;
    public static final int GetQA_AddNew_AskQuestion_Finish = 52019;
    public static final int GetQA_AddNew_AskQuestion_NetworkError = 52021;
    public static final int GetQA_AddNew_AskQuestion_Unknow =52022;

    public static final int GetQA_AddNew_Get_VideoCod = 52015;
    public static final int GetQA_AddNew_Get_VideoCod_NetworkError = 52016;
    public static final int GetQA_AddNew_Get_VideoCod_Unknow = 52017;


    //點擊回復後顯示的頁面
    public static final int GetQA_Reply = 5401;
    public static final int GetQA_Reply_Finish = 54011;
    /**
     * Same pattern as AddNew: Fail (540112) extends Finish (54011) by one digit.
     */
    public static final int GetQA_Reply_Fail = 540112;
    public static final int GetQA_Reply_Fail_NetworkError = 54013;
    public static final int GetQA_Reply_Fail_Unknow = 54014;

    public static final int GetQADetail = 5301;
    public static final int GetQADetail_Finish = 53011;
    public static final int GetQADetail_Fail_NetworkError = 53012;
    public static final int GetQADetail_Fail_Unknow = 53013;



    /**
     * Index 1 is Sunday through index 7 Saturday, which lines up with java.util.Calendar's
     * day-of-week numbering. Index 0 is empty and index 8 repeats Sunday, so values 0 to 8 all
     * stay in bounds.
     */
    public static final String[] weekday = {"","星期日","星期一","星期二","星期三","星期四","星期五","星期六","星期日"};
    /**
     * Ten labels for consultation rooms one to ten, so index 0 is room one and any index of 10 or
     * more is outside the array.
     */
    public static final String[] roomList =  {"一診","二診","三診","四診","五診","六診","七診","八診","九診","十診"};
    /**
     * Three session labels, morning, afternoon and evening, at indexes 0 to 2.
     */
    public static final String[] timeList =  {"上午","下午","晚上"};
    /**
     * One department label, obstetrics and gynecology, which is also the second field of every
     * group in DocListString.
     */
    public static final String[] DeptList =  {"婦產科"};
    /**
     * Three titles at indexes 0 to 2: director, attending physician, and attending physician
     * (female).
     */
    public static final String[] TitleName =  {"院長","主治醫師","主治醫師(女)"};
    /**
     * A flat array of 15 strings forming three five-field groups, so group k starts at index 5*k
     * (the second group at 5). Each group holds a code such as "d01" as its third field and a
     * personal name as its fourth.
     */
    public static final String[] DocListString =  {"0","婦產科","d01","王美華","0","0","婦產科","d02","李志明","2","0","婦產科","d03","黃雅婷","1"};


    /**
     * Q&A screen codes 5030 to 5033 sit apart from the Q&A request codes, which range from 5103 to
     * 5401.
     */
    public static final int qa = 5030;
    public static final int qaAddNew = 5031;
    public static final int qaDetail = 5032;
    public static final int qaReply = 5033;



}
