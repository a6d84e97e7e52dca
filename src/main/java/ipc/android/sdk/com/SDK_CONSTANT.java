/*
 * Collects the SDK's shared codes as static fields: message ids built as offsets from one base,
 * two separate sets of failure codes, fixed buffer lengths, pan-tilt command strings, and alarm
 * and event type numbers. The fields have no behaviour of their own, and all but two are final
 * constants. Those two are non-final booleans that act as process-wide switches any code can read
 * or change at run time.
 */
package ipc.android.sdk.com;

public class SDK_CONSTANT {

	/**
	 * Matches the 32-byte szDevId that TPS_NotifyInfo reads and writes, just as SZ_INFO_LEN of 512
	 * matches its szInfo. That class uses its own literals, so changing either constant here does
	 * not change its layout.
	 */
	public static final int VS_DEV_ID_LEN = 32;
	
	/************************** 消息定义 **********************************/
	public static final int TPS_MSG_BASE = 8192;
	//事件通知
	public static final int TPS_MSG_NOTIFY_LOGIN_OK  		= (TPS_MSG_BASE + 1);
	public static final int TPS_MSG_NOTIFY_LOGIN_FAILED  	= (TPS_MSG_BASE + 2);
	//设备返回的通知数据
	public static final int TPS_MSG_NOTIFY_DEV_DATA			= (TPS_MSG_BASE + 3);

	//添加监控/取消添加监控的回调
	public static final int TPS_MSG_RSP_ADDWATCH			= (TPS_MSG_BASE + 4);
	//控制云台的回调	
	public static final int TPS_MSG_RSP_PTZREQ				= (TPS_MSG_BASE + 5);
	//操作云台的回调
	public static final int TPS_MSG_RSP_PTZACTION			= (TPS_MSG_BASE + 6);
	//手机端对讲的回调
	public static final int TPS_MSG_RSP_TALK				= (TPS_MSG_BASE + 7);
	//手机端关闭对讲的回调
	public static final int TPS_MSG_RSP_TALK_CLOSE			= (TPS_MSG_BASE + 8);
	
	public static final int TPS_MSG_NOTIFY_CONFIG_CHANGED	= (TPS_MSG_BASE + 9);
	/**
	 *  告警消息ID
	 */
	public static final int TPS_MSG_ALARM					= (TPS_MSG_BASE + 10);	
	
	/**
	 * TPS_MSG_EVENT is 8203, one above TPS_MSG_ALARM at 8202. The TPS_ALARM_ and TPS_EVENT_ type
	 * codes further down reuse the same small integers, so a type code alone does not say which of
	 * those two sets it belongs to.
	 */
	public static final int TPS_MSG_EVENT					= (TPS_MSG_BASE + 11);
	
	/*p2p初始化失败*/
	public static final int TPS_MSG_P2P_INIT_FAILED			= (TPS_MSG_BASE  + 12);
	/*获取自身id(p2p)*/
	public static final int TPS_MSG_P2P_SELF_ID				= (TPS_MSG_BASE  + 13);

	/*P2P连接成功*/
	public static final int TPS_MSG_P2P_CONNECT_OK			= (TPS_MSG_BASE  + 14);
	
	/*停止录像或云台动作*/
	public static final int TPS_MSG_REC_STOP				= (TPS_MSG_BASE  + 15);
	//P2P错误码
	public static final int ERR_NONE = 0;
	
	//UPnP连接出错
	public static final int ERR_OUTOFF_MEMORY			            = -100;                 //内存溢出
	/**
	 * These failure codes are negative and count down by one per kind, from -100 to -115. None of
	 * them can collide with ERR_NONE of 0 or with the positive error_ codes further down.
	 */
	public static final int ERR_INVALID_ADDR			            = -101;                 //无效地址
	public static final int ERR_SOCKET				                = -102;                 //SOCKET 错误
	public static final int ERR_NOT_FIND_DEV     		            = -103;                 //设备不存在
	public static final int ERR_DEV_LOCK				            = -104;                 //设备锁定
	public static final int ERR_USER_PASSWORD		                = -105;                 //用户名密码错误
	public static final int ERR_RTSP_REALPLAY  	                    = -106;                 //RTSP实时点播失败
	public static final int ERR_RTSP_STOPPLAY  	                    = -107;                 //RTSP停止点播失败
	public static final int ERR_INVALID_XML                            =-108;                 //XML不合法
	public static final int ERR_P2P_SVR_LOGIN_FAILED                  =-109;                 //P2P服务器登录失败
	public static final int ERR_P2P_DISCONNECTED 		            =-110;                 //和设备打洞失败
	public static final int ERR_P2P_AUTH_FAILED						=-111;				   //p2p 认证失败
	public static final int ERR_UPNP_DISCONNECT		                =-112;                 //和设备连接失败
	public static final int ERR_UPNP_DEV_AUTH_FAILED 	            =-113;                 //用户验证失败 用户名或密码错误
	public static final int ERR_PLAY_FAILED                            =-114;                 //视频播放失败
	public static final int ERR_AUDIO_NOT_START                        =-115;				   //音频操作失败
	/**
	 * The catch-all sits at -200, well apart from the -100 to -115 run, so specific codes can keep
	 * counting down from -116 without reaching it.
	 */
	public static final int ERR_UNKOWN				                = -200;                 //未知错误
	
	//CMS通知
	public static final int SZ_INFO_LEN = 512;

	/**
	 * This value is below 0x7FFFFFFF and so stays positive as a Java int. Comparing it with an int
	 * read by ByteBuffer.getInt needs no sign handling.
	 */
	public static final int VIDEO_FRAME_HEADER_FLAG                    =     0x1A2B3C4D;

	public static final int MAX_VIDEO_CONFIG_LEN                       =     256;

	public static final int MAX_VIDEO_AUDIO_CODEC_LEN                  =     32;

	public static final int DEFAULT_AUDIO_SAMPLE_SIZE                  =     1024;

	/**
	 * The audio type names are exact upper-case strings, so any matching against them must use the
	 * same spelling and case.
	 */
	public static final String AUDIO_TYPE_G711							=     "G711";

	public static final String AUDIO_TYPE_AAC							=     "AAC";

	public static final int DEFAULT_PTZ_DELAYED                        =     3000;

	/**
	 * 移动
	 */
	public static final String PTZ_STOP		                        =     "stop";
	/**
	 * The diagonal directions join two words with an underscore, as in left_up and right_down,
	 * while stop and the four plain directions are single lower-case words.
	 */
	public static final String PTZ_UP			                    =     "up";
	public static final String PTZ_DOWN						                =     "down";
	public static final String PTZ_LEFT	                            =     "left";
	public static final String PTZ_RIGHT							=     "right";
	public static final String PTZ_LEFT_UP							        =     "left_up";
	public static final String PTZ_LEFT_DOWN                        		=     "left_down";
	public static final String PTZ_RIGHT_UP		                                =     "right_up";
	public static final String PTZ_RIGHT_DOWN                         =     "right_down";
	
	/**
	 * 移动方式
	 */
	public static final String PTZ_AUTO			                        =     "auto";
	/**
	 * The preset words do not share one style: callpreset and setpreset are lower case, but
	 * GetPresetList is mixed case. Each must be copied exactly rather than built from a pattern.
	 */
	public static final String PTZ_GOTOPOINT			                    =     "callpreset";
	public static final String PTZ_GETPOINT			                        =     "GetPresetList";
	public static final String PTZ_SETPOINT					                =     "setpreset";
	public static final String PTZ_CLEARPOINT						        =     "clearpreset";
	public static final String PTZ_AUTOSTOP                                 =     "auto_stop";

	/**
	 * 镜头
	 */
	public static final String PTZ_ZOOMADD									=     "zoomtele";
	/**
	 * The ADD/DEC names do not mirror their strings: zoom maps to zoomtele and zoomwide, while the
	 * focus and iris pairs carry an AutoOff suffix.
	 */
	public static final String PTZ_ZOOMDEC									=     "zoomwide";
	public static final String PTZ_FOCUSADD									=     "FocusFarAutoOff";
	public static final String PTZ_FOCUSDEC                                 =     "FocusNearAutoOff";
	public static final String PTZ_IRISADD                                  =     "IrisOpenAutoOff";
	public static final String PTZ_IRISDEC                                  =     "IrisCloseAutoOff";
	public static final String PTZ_GFP_T                                    =     "trans";
	public static final String PTZ_DEVOPEN                                  =     "left";
	public static final String PTZ_DECCLOSE                                 =     "left";

	/**
	 * These codes continue the 0x0000 to 0x0008 run declared below with 0x0009 to 0x000d. The
	 * whole error_ set is therefore contiguous from 0 to 13, despite the order of declaration.
	 */
	public static final int error_no_recv_xml                  = 0x0009;           //未接收数据
	public static final int error_out_buffer_too_small         = 0x000a;           //传过来的缓冲小
	public static final int error_out_buffer_invalid           = 0x000b;           //传过来的缓冲无效
	public static final int error_dev_sn                      = 0x000c;
	public static final int error_invalid_username_or_password = 0x000d;

	/** 获取获取设备状态是的错误码 */
	public static final int error_no = 0x0000;
	/**
	 * These are small positive codes, one per failed socket step, rising from an invalid ip (1) to
	 * a receive failure (8). error_no of 0 means no failure, as ERR_NONE does for the negative
	 * set.
	 */
	public static final int error_invalid_ip = 0x0001;
	public static final int error_socket_init = 0x0002;
	public static final int error_socket_create = 0x0003;
	public static final int error_socket_set_recv_buf = 0x0004;
	public static final int error_socket_connect_delay = 0x0005;
	public static final int error_socket_send_fail = 0x0006;
	public static final int error_socket_read_delay = 0x0007;
	public static final int error_socket_recv_fail = 0x0008;


	public static final int DEF_MOVE_SPEED = 5;

	/**
	 * This flag is not final, so it is shared state for the whole process: any code may flip it
	 * and later readers see the new value. There is no volatile or synchronisation guarantee
	 * across threads.
	 */
	public static boolean IS_DEVICE_LIST_EXPAND = true;

	/**
	 * This flag is also mutable and shared, and it starts false, so anything gated on it stays off
	 * until some code sets it to true.
	 */
	public static boolean IS_CHECK_DEVICE_ONLINE = false;

	/**
	 *  告警信息定义
	 */
	public static final int TPS_ALARM_NONE = 0;
	/**
	 * Alarm types start at 0 for none, and 1 to 10 are contiguous. The list then jumps to 21,
	 * leaving 11 to 20 unused.
	 */
	public static final int TPS_ALARM_FIRE = 1;                  //火警告警
	public static final int TPS_ALARM_SMOKE = 2;                 //烟感报警
	public static final int TPS_ALARM_INFRARED = 3;              //红外
	public static final int TPS_ALARM_GAS = 4;                   //煤气报警
	public static final int TPS_ALARM_TEMPERATURE = 5;           //温湿度报警
	public static final int TPS_ALARM_GATING = 6;                //门禁报警
	public static final int TPS_ALARM_MANUAL = 7;                //手动报警
	public static final int TPS_ALARM_FRAME_LOST = 8;
	public static final int TPS_ALARM_MOTION = 9;
	public static final int TPS_ALARM_MASKED = 10;
	public static final int TPS_ALARM_LINKDOWN = 21;
	public static final int TPS_ALARM_LINKUP = 22;
	public static final int TPS_ALARM_USB_PLUG = 23;
	public static final int TPS_ALARM_USB_UNPLUG = 24;
	public static final int TPS_ALARM_SD0_PLUG = 25;
	public static final int TPS_ALARM_SD0_UNPLUG = 26;
	public static final int TPS_ALARM_SD1_PLUG = 27;
	public static final int TPS_ALARM_SD1_UNPLUG = 28;
	public static final int TPS_ALARM_USB_FREESPACE_LOW = 29;         //空间不足
	public static final int TPS_ALARM_SD0_FREESPACE_LOW = 30;
	public static final int TPS_ALARM_SD1_FREESPACE_LOW = 31;
	public static final int TPS_ALARM_VIDEO_LOST = 32;
	public static final int TPS_ALARM_VIDEO_COVERD = 33;
	public static final int TPS_ALARM_MOTION_DETECT = 34;
	public static final int TPS_ALARM_GPIO3_HIGH2LOW = 35;
	public static final int TPS_ALARM_GPIO3_LOW2HIGH = 36;
	public static final int TPS_ALARM_STORAGE_FREESPACE_LOW = 37;      //硬盘空间不足的报警
	public static final int TPS_ALARM_RECORD_START = 38;           //文件录制通知
	public static final int TPS_ALARM_RECORD_FINISHED = 39;           //文件录制完成通知
	public static final int TPS_ALARM_RECORD_FAILED = 40;           //文件录制失败通知
	public static final int TPS_ALARM_GPS_INFO = 41;           //gps信息更新通知
	public static final int TPS_ALARM_EMERGENCY_CALL = 42;           //紧急录像通知
	public static final int TPS_ALARM_JPEG_CAPTURED = 43;           //设备发送图像数据
	public static final int TPS_ALARM_RS485_DATA = 44;           //设备xprint485处理
	public static final int TPS_ALARM_SAME_IP = 45;

	/**
	 * After a gap from 46 to 60, this group runs from 61 to 75. TPS_ALARM_TST_NO (61) and
	 * TPS_ALARM_TST_TST_NO (70) are distinct values despite their similar names.
	 */
	public static final int TPS_ALARM_TST_NO                  = 61;
	public static final int TPS_ALARM_TST_DISKFULL			  = 62;
	public static final int TPS_ALARM_TST_DISKERROR			  = 63;
	public static final int TPS_ALARM_TST_RETICLEDISCONNECT	  = 64;
	public static final int TPS_ALARM_TST_IPCONFLICT		  = 65;
	public static final int TPS_ALARM_TST_ILLEGEACCESS		  = 66;
	public static final int TPS_ALARM_TST_VIDEOSTANDARDEXCEPTION = 67;
	public static final int TPS_ALARM_TST_VIDEOEXCEPTION	  = 68;
	public static final int TPS_ALARM_TST_ENCODEERROR		  = 69;
	public static final int TPS_ALARM_TST_TST_NO              = 70;
	public static final int TPS_ALARM_TST_TST_IN              = 71;
	public static final int TPS_ALARM_TST_TST_MOTION          = 72;
	public static final int TPS_ALARM_TST_TST_VIDEOLOSS       = 73;
	public static final int TPS_ALARM_TST_TST_EXCEPION        = 74;
	public static final int TPS_ALARM_TST_TST_MASK            = 75;


	/************************** 事件定义 **********************************/
	public static final int TPS_EVENT_NONE                   = 0;
	/**
	 * Event codes form their own gap-free sequence from 0 to 18 and reuse the alarm integers: 9 is
	 * TPS_EVENT_RECORD_FILE_REMOVED here but TPS_ALARM_MOTION above.
	 */
	public static final int TPS_EVENT_USB_PLUGIN             = 1;                        //USB插入
	public static final int TPS_EVENT_USB_UNPLUG             = 2;                          //USB拔出
	public static final int TPS_EVENT_SD1_PLUGIN             = 3;                         //sd卡插入
	public static final int TPS_EVENT_SD1_UNPLUG             = 4;                        //sd卡拔出
	public static final int TPS_EVENT_SD2_PLUGIN             = 5;
	public static final int TPS_EVENT_SD2_UNPLUG             = 6;
	public static final int TPS_EVENT_RECORD_START           = 7;				//录像开始
	public static final int TPS_EVENT_RECORD_FINISHED        = 8;				//录像完成
	public static final int TPS_EVENT_RECORD_FILE_REMOVED    = 9;				//录像文件被删除
	public static final int TPS_EVENT_RECORD_DIR_REMOVED     = 10;				//录像目录被删除
	public static final int TPS_EVENT_START_UPDATE_FIRMWARE  = 11;
	public static final int TPS_EVENT_UPDATE_FIRMWARE_OK     = 12;
	public static final int TPS_EVENT_UPDATE_FIRMWARE_FAILED = 13;
	public static final int TPS_EVENT_UPDATE_CONFIG_OK       = 14;
	public static final int TPS_EVENT_UPDATE_CONFIG_FAILED   = 15;
	public static final int TPS_EVENT_REBOOT                 = 16;
	public static final int TPS_EVENT_GPS_INFO               = 17;
	public static final int TPS_EVENT_OTHER                  = 18;

}
