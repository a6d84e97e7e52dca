/*
 * Shows a user's profile details and lets the signed-in user edit them. The profile is fetched
 * first, by id or by name, and kept as two copies: the server copy stays fixed and an editable
 * copy collects changes. Name, sex, signature and email are edited on separate screens that report
 * back through onActivityResult. Location comes back through onFeedback, and birthday is picked in
 * a dialog. Each edit sets a flag by comparing with the server copy. Leaving with any flag set
 * offers to save the editable copy. The avatar is uploaded on its own as soon as a cropped picture
 * comes back.
 */
package cn.ixsario.ui.my;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.android.utils.Compress;
import cn.jalvodor.android.widget.WaitingView;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.java.utils.StringUtil;
import cn.ixsario.App;
import cn.ixsario.R;
import cn.ixsario.api.biz.UserBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.api.biz.task.FileTransferProgressTask;
import cn.ixsario.model.Area;
import cn.ixsario.model.AttachPic;
import cn.ixsario.model.User;
import cn.ixsario.model.UserDetail;
import cn.ixsario.ui.BaseReceiverAct;
import cn.ixsario.ui.home.ChooseProvinceAct;
import cn.ixsario.util.ui.ImageAct;
import cn.ixsario.util.ui.PromptOkCancel;
import cn.ixsario.util.ui.image.CropImageActivity;
import cn.ixsario.util.ui.image.ImageHolder;
import cn.ixsario.util.ui.image.ImageZoomUtil;
import cn.ixsario.util.ui.image.SelectPictureUtil;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * <p>
 * 我的详细信息
 * </p>
 * 
 * 
 */
@SuppressLint("SimpleDateFormat")
public class MyDetailInfoAct extends BaseReceiverAct implements View.OnClickListener
{
    /**
     * Intent extra holding the profile's numeric id; when absent the id is -1 and the profile is
     * looked up by KEY_USER_NAME instead.
     */
    public static final String KEY_USER_ID = "key_user_id";

    /**
     * Intent extra holding the user name, used for the lookup only when no id was passed.
     */
    public static final String KEY_USER_NAME = "key_user_name";

    public static final String KEY_USER_INSTANCE = "key_user_instance";

    private Button btnBack;

    private RelativeLayout llSignature;

    private LinearLayout llSex, llBirthday, llAvatar, llEmail, llLocation;

    private TextView tvSex, tvSignature, tvName, tvEmail, tvLocation, tvBirthday;

    private ImageView ivAvatar;

    /** 是否被修改 **/
    private boolean isSexChanged = false, isNameChanged = false, isLocationChanged = false, isSignatureChanged = false,
            isBirthdayChanged = false, isEmailChanged = false;

    /** 被修改用户的实例 **/
    private User modifiedUser;

    /**
     * Profile exactly as loaded from the server. It is never edited, so every change flag is
     * computed against it and editing a field back to its old value clears the flag.
     */
    private User rawUser;

    /** 自定义进度条 **/
    private WaitingView waitingView;

    /**
     * Non-null only while a detail fetch is running; retrieveUserDetail uses it to avoid starting
     * a second fetch.
     */
    private BizDataAsyncTask<UserDetail> detailTask;

    private BizDataAsyncTask<Void> saveTask;

    /**
     * Image file the camera was asked to write into. It is kept across instance state so the crop
     * step can still find it if the activity is recreated while the camera is open.
     */
    private File curCameraImage;

    /**
     * -1 until known; after a fetch by name it is replaced with the id from the result.
     */
    private int userId;

    private String userName;

    /**
     * Area picked on the location screen; set only by onFeedback.
     */
    private Area province;

    private Area city;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_detail_info);
        findViewById(R.id.btn_back).setOnClickListener(this);

        final Intent intent = getIntent();
        // -1 is the sentinel that routes the fetch to the name-based lookup in retrieveUserDetail.
        userId = intent.getIntExtra(KEY_USER_ID, -1);
        userName = intent.getStringExtra(KEY_USER_NAME);
        if (savedInstanceState != null)
        {
            // Restores the pending camera file saved in onSaveInstanceState, so a result arriving
            // after recreation can still be cropped.
            curCameraImage = (File) savedInstanceState.getSerializable("key_cur_camera_image");
        }
        // Views are bound and listeners attached only after this fetch succeeds, so until then
        // only the back button responds.
        retrieveUserDetail();
    }

    private void retrieveUserDetail()
    {
        if (detailTask == null)
        {
            detailTask = new BizDataAsyncTask<UserDetail>()
            {
                @Override
                protected void onPreExecute()
                {
                    super.onPreExecute();
                }

                @Override
                protected UserDetail doExecute() throws ZYException, BizFailure
                {
                    final UserDetail result;
                    // Three lookups: the signed-in user's own detail when the id matches theirs,
                    // another user's by id, or by name when no id was given.
                    if (userId != -1)
                    {
                        if (isLoginUser())
                        {
                            result = UserBiz.detail();
                        }
                        else
                        {
                            result = UserBiz.detail(userId);
                        }
                    }
                    else
                    {
                        result = UserBiz.detail(userName);
                    }
                    // rawUser is assigned here rather than in onExecuteSucceeded, so it is already
                    // set when the success callback copies it.
                    rawUser = result != null ? result.getUser() : null;
                    if (result != null && rawUser != null)
                    {
                        // Taking the id from the result makes isLoginUser correct for a screen
                        // opened by name.
                        userId = rawUser.getId();
                        if (isLoginUser())
                        {
                            // For the signed-in user, the fresh profile is loaded with the default
                            // org id and written to the session cache, so other screens see the
                            // server's current data.
                            rawUser.loadData(getAppSession().getCurrentUser().getDefaultOrgId());
                            getAppSession().updateCacheUser(rawUser);
                        }
                    }

                    return result;
                }

                @Override
                protected void onPostExecute(Boolean result)
                {
                    super.onPostExecute(result);
                    // Clearing the reference lets a later call to retrieveUserDetail start a new
                    // fetch.
                    detailTask = null;
                }

                @Override
                protected void onExecuteSucceeded(final UserDetail result)
                {
                    // The editable copy starts equal to rawUser; all edits go to it, and it is
                    // what saveMyInfo sends.
                    modifiedUser = new User(rawUser);
                    // init must run before setOnClickListener, because that method uses the view
                    // fields init assigns.
                    init();
                    setOnClickListener();
                }

            };
            detailTask.execute();
        }
    }

    private boolean isLoginUser()
    {
        final User loginUser = getAppSession().getCurrentUser();
        // True when this screen shows the account that is currently signed in.
        return userId == loginUser.getId();
    }

    @Override
    protected void onFeedback(final Intent intent)
    {
        super.onFeedback(intent);
        // Location comes back here rather than through onActivityResult, because ChooseProvinceAct
        // is started without a request code.
        if (intent.getAction().equals("ixsario.action.choose.area.ok"))
        {
            province = (Area) intent.getParcelableExtra("province");
            city = (Area) intent.getParcelableExtra("city");
            tvLocation.setText(province.getName() + "  " + city.getName());
            // Location counts as changed only if the province id or the city id differs from the
            // loaded profile. Picking the original pair again clears the flag.
            isLocationChanged = !(rawUser.getProvince() == province.getId() && rawUser.getCity() == city.getId());
            modifiedUser.setCity(city.getId());   
            modifiedUser.setProvince(province.getId());             
        }
    }

    /**
     * <p>
     * 初始化
     * </p>
     */
    private void init()
    {
        btnBack = (Button) findViewById(R.id.btn_back);
        waitingView = (WaitingView) findViewById(R.id.waiting_view);
        llAvatar = (LinearLayout) findViewById(R.id.my_photo_ll);
        llSex = (LinearLayout) findViewById(R.id.my_sex_ll);
        llSignature = (RelativeLayout) findViewById(R.id.my_sign_ll);
        llLocation = (LinearLayout) findViewById(R.id.my_location_ll);
        llBirthday = (LinearLayout) findViewById(R.id.my_birthday_ll);
        llEmail = (LinearLayout) findViewById(R.id.my_email_ll);
        ivAvatar = (ImageView) findViewById(R.id.iv_my_photo);
        tvName = (TextView) findViewById(R.id.tv_my_name);
        tvSex = (TextView) findViewById(R.id.tv_my_sex);
        tvSignature = (TextView) findViewById(R.id.tv_my_signature);
        tvLocation = (TextView) findViewById(R.id.tv_my_location);
        tvBirthday = (TextView) findViewById(R.id.tv_my_birthday);
        tvEmail = (TextView) findViewById(R.id.tv_my_email);

        ivAvatar.setOnClickListener(this);

        final View tvNameLine = findViewById(R.id.tv_name_line);
        tvNameLine.setOnClickListener(this);
        tvName.setText(rawUser.getUserName());
        // 0 shows the women label, 1 the man label, and any other value leaves the label blank;
        // the same mapping is repeated for results in onActivityResult.
        int sex = rawUser.getSex();
        switch (sex)
        {
        case 0:
            tvSex.setText(R.string.women);
            break;
        case 1:
            tvSex.setText(R.string.man);
            break;
        default:
            tvSex.setText("");
            break;

        }

        if (!StringUtil.isEmpty(rawUser.getFace()))
        {
            ImageHolder.setAvatar(ivAvatar, rawUser.getFace());
        }
        tvSignature.setText(rawUser.getMood());

        tvLocation.setText(rawUser.getLocation());
        tvEmail.setText(rawUser.getEmail());
        // Birthday is stored as whole seconds in an int. It is shown only when non-zero, so 0
        // means no birthday set.
        final DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        final int birthday = rawUser.getBirthday();
        if (birthday != 0)
        {
            // The long literal makes the multiplication long. An int product would overflow for
            // any value above 2147483 seconds, while 86400 gives 86400000 ms.
            tvBirthday.setText(df.format(birthday * 1000l));
        }
    }

    private void setOnClickListener()
    {
        btnBack.setOnClickListener(this);
        llAvatar.setOnClickListener(this);
        llSex.setOnClickListener(this);
        llSignature.setOnClickListener(this);
        llLocation.setOnClickListener(this);
        llBirthday.setOnClickListener(this);
        llEmail.setOnClickListener(this);
        findViewById(R.id.my_name_ll).setOnClickListener(this);
    }

    @Override
    public void onClick(final View v)
    {
        switch (v.getId())
        {
        case R.id.btn_back:
            back();
            break;
        case R.id.iv_my_photo:
            // Opens the image viewer on the current avatar, including one just uploaded, since
            // modifiedUser holds the face returned by the upload.
            if (modifiedUser != null)
            {
                final Intent intent = new Intent(this, ImageAct.class);
                final ArrayList<AttachPic> picList = new ArrayList<AttachPic>();
                picList.add(new AttachPic(null, null, modifiedUser.getFace()));
                intent.putParcelableArrayListExtra("pics", picList);
                ActivityUtil.startActivity(this, intent);
            }
            break;
        // Clicks on the name line lead to the picture-source dialog, not to name editing; the name
        // row my_name_ll opens MyNameSettingAct.
        case R.id.tv_name_line:
        case R.id.tv_my_name:
            setAvatar();
            break;

        // Each settings screen gets the current edited value, and its result is matched in
        // onActivityResult by the request code passed here.
        case R.id.my_name_ll:
            final Intent intent1 = new Intent(this, MyNameSettingAct.class);
            intent1.putExtra("key_user_name", modifiedUser.getUserName());
            ActivityUtil.startActivityForResult(this, intent1, 1006);
            break;

        case R.id.my_sex_ll:
            final Intent intent2 = new Intent(this, MySexSettingAct.class);
            intent2.putExtra("key_user_sex", modifiedUser.getSex());
            ActivityUtil.startActivityForResult(this, intent2, 1005);
            break;

        case R.id.my_sign_ll:
            final Intent intent3 = new Intent(this, MySignSettingAct.class);
            intent3.putExtra("key_user_signature", modifiedUser.getMood());
            ActivityUtil.startActivityForResult(this, intent3, 1002);
            break;

        case R.id.my_location_ll:
            ActivityUtil.startActivity(this, new Intent(this, ChooseProvinceAct.class));
            break;

        case R.id.my_birthday_ll:
            setBirthday();
            break;

        case R.id.my_email_ll:
            final Intent intent7 = new Intent(this, MyEmailSettingAct.class);
            intent7.putExtra(MyEmailSettingAct.KEY_USER_EMAIL, modifiedUser.getEmail());
            ActivityUtil.startActivityForResult(this, intent7, 1001);
            break;
        default:
            break;
        }
    }

    /**
     * <p>
     * 设置头像
     * </p>
     */
    private void setAvatar()
    {
        final AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setItems(R.array.select_picture, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {
                // Item 0 of R.array.select_picture starts the camera and item 1 the gallery, so
                // the array's order must stay in step with these cases.
                switch (which)
                {
                case 0:

                    getImageFromCamare();
                    break;
                case 1:

                    getImageFromFilesystem();
                    break;
                default:
                    break;
                }
            }

        });
        b.create().show();
    }

    /**
     * <p>
     * 设置生日
     * </p>
     */
    private void setBirthday()
    {
        // A birthday of 0 opens the picker at the epoch date in the device's time zone.
        final long birthday = modifiedUser.getBirthday() * 1000l;
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(birthday);
        final int year = c.get(Calendar.YEAR);
        final int month = c.get(Calendar.MONTH);
        final int day = c.get(Calendar.DAY_OF_MONTH);
        final Calendar now = Calendar.getInstance();
        final long nowTime = now.getTimeInMillis();
        final DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth)
            {
                // Only the date fields change, so the time of day from the stored birthday is
                // kept. Picking the stored date again gives exactly rawUser's milliseconds, and
                // the flag below stays false.
                c.set(year, monthOfYear, dayOfMonth);
                final long time = c.getTimeInMillis();
                // Dates after the moment the dialog was built are rejected with a toast and
                // nothing is stored.
                if (time > nowTime)
                {
                    Toast.makeText(MyDetailInfoAct.this, "生日不能大于当前日期", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    isBirthdayChanged = time == rawUser.getBirthday() * 1000l ? false : true;
                    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    tvBirthday.setText(sdf.format(time));
                    // Dividing by 1000 drops the milliseconds and stores whole seconds, the same
                    // unit init and this method read.
                    modifiedUser.setBirthday((int) (c.getTimeInMillis() / 1000l));
                }
            }
        }, year, month, day);
        dialog.show();
    }

    private void getImageFromCamare()
    {
        try
        {
            curCameraImage = SelectPictureUtil.selectPicFromCamera(this);
        }
        catch (final Exception e)
        {
            // On failure the pending file is cleared, so no stale path is used for a later camera
            // result.
            curCameraImage = null;
            Toast.makeText(MyDetailInfoAct.this, "无法打开相机", Toast.LENGTH_SHORT).show();
        }

    }

    private void getImageFromFilesystem()
    {
        SelectPictureUtil.selectPicFromSdCard(this);
    }

    private void uploadAvatar(final File file)
    {
        // Uploads right away and independently of the save prompt; the avatar has no change flag
        // and does not affect isInfoChanged.
        new FileTransferProgressTask<String>(this, R.string.uploading, R.string.upload)
        {
            @Override
            protected String doExecute() throws ZYException, BizFailure
            {
                return UserBiz.updateFace(file);
            }

            @Override
            protected void onExecuteSucceeded(final String result)
            {
                // The returned string becomes the new face value; the cache update and broadcast
                // let other screens refresh before the rest of the profile is saved.
                modifiedUser.setFace(result);
                getAppSession().updateCacheUser(modifiedUser);
                // Shows the local cropped file rather than downloading the uploaded image, then
                // deletes the file once it is no longer needed.
                ivAvatar.setImageBitmap(ImageZoomUtil.clipImage(Compress.compressPicToBitmap(file)));

                final Intent intent = new Intent("ixsario.action.update_current_user");
                sendBroadcast(intent);
                file.delete();
            }

        }.execute();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Avatar flow: a 4765 result is treated as a camera capture of curCameraImage and a 4766
        // result as a gallery pick. Either one opens CropImageActivity under request 31, and only
        // result code 46 from the crop uploads the returned file.
        switch (requestCode)
        {
        case 31:
            if (resultCode == 46)
            {
                uploadAvatar((File) data.getSerializableExtra("key_croped_image_path"));
            }
            break;
        case 4765:
            if (resultCode == RESULT_OK)
            {
                final Intent cameraCropIntent = new Intent(this, CropImageActivity.class);
                cameraCropIntent.putExtra("key_source_image_path", curCameraImage.getAbsolutePath());
                ActivityUtil.startActivityForResult(this, cameraCropIntent, 31);
            }
            break;
        case 4766:
            if (resultCode == RESULT_OK)
            {
                final Intent albumCropIntent = new Intent(this, CropImageActivity.class);
                albumCropIntent.putExtra("key_source_image_path",
                        SelectPictureUtil.getPicRealPathFromURI(this, data));
                ActivityUtil.startActivityForResult(this, albumCropIntent, 31);
            }
            break;
        case 1001:
            // Email is taken as returned. A value equal to the loaded email clears the flag even
            // if it had been changed earlier.
            final String email = data.getStringExtra(MyEmailSettingAct.KEY_USER_EMAIL);
            isEmailChanged = email.equals(rawUser.getEmail()) ? false : true;
            tvEmail.setText(email);
            modifiedUser.setEmail(email);
            break;
        case 1006:
            // Name, signature and sex ignore results that were cancelled or lack the expected
            // extra, so the earlier edit and flag stay as they were.
            if (resultCode != RESULT_OK || data == null || !data.hasExtra("key_user_name"))
            {
                break;
            }
            final String name = data.getStringExtra("key_user_name");
            isNameChanged = name.equals(rawUser.getUserName()) ? false : true;
            tvName.setText(name);
            modifiedUser.setUserName(name);
            break;

        case 1002:
            if (resultCode != RESULT_OK || data == null || !data.hasExtra("key_user_signature"))
            {
                break;
            }
            final String signature = data.getStringExtra("key_user_signature");
            isSignatureChanged = signature.equals(rawUser.getMood()) ? false : true;
            tvSignature.setText(signature);
            modifiedUser.setMood(signature);
            break;
        case 1005:

            if (resultCode != RESULT_OK || data == null || !data.hasExtra("key_user_sex"))
            {
                break;
            }
            // A missing extra is skipped above; any value other than 0 or 1 shows a blank label.
            final int sex = data.getIntExtra("key_user_sex", -1);
            isSexChanged = sex == rawUser.getSex() ? false : true;
            switch (sex)
            {
            case 0:
                tvSex.setText(R.string.women);
                break;

            case 1:
                tvSex.setText(R.string.man);
                break;

            default:
                tvSex.setText("");
                break;
            }
            modifiedUser.setSex(sex);
            break;
        }
    }

    @Override
    public void onBackPressed()
    {
        back();
    }

    private boolean isInfoChanged()
    {
        // True if any field differs from the loaded profile. Avatar uploads are not included
        // because they are already stored on the server.
        return isBirthdayChanged || isEmailChanged || isLocationChanged || isNameChanged || isSexChanged
                || isSignatureChanged;
    }

    private void back()
    {
        // Three outcomes: no changes closes the screen, an empty edited name shows a message and
        // stays, otherwise a prompt offers Save or Cancel, and Cancel discards the edits.
        if (!isInfoChanged())
        {
            finishWithAnim();
        }
        else if (StringUtil.isEmpty(modifiedUser.getUserName()))
        {
            App.Logger.t(this, R.string.msg_user_name_empty);
        }
        else
        {
            new PromptOkCancel(this)
            {
                @Override
                protected void onOk()
                {
                    saveMyInfo();
                }

                @Override
                protected void onCancel()
                {
                    finishWithAnim();
                }

            }.show(R.string.prompt, R.string.user_info_has_changed, R.string.save, R.string.cancel);
        }
    }

    private void saveMyInfo()
    {
        // Sends the whole edited profile in one update, with the waiting view covering the screen
        // from start to end.
        saveTask = new BizDataAsyncTask<Void>()
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                waitingView.show();
            }

            @Override
            protected Void doExecute() throws ZYException, BizFailure
            {
                UserBiz.update(modifiedUser);
                return null;
            }

            @Override
            protected void onPostExecute(Boolean result)
            {
                super.onPostExecute(result);
                waitingView.hide();
            }

            @Override
            protected void onExecuteSucceeded(final Void result)
            {
                // Only on success is the cache refreshed, the update broadcast sent and the screen
                // closed; if the update fails the screen stays open with the edits intact.
                getAppSession().updateCacheUser(modifiedUser);
                final Intent intent = new Intent("ixsario.action.update_current_user");
                sendBroadcast(intent);
                finishWithAnim();
            }
        };
        saveTask.execute();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate; without it a camera result after recreation would
        // find no file to crop.
        outState.putSerializable("key_cur_camera_image", curCameraImage);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancels a pending save when the screen is destroyed; saveTask is only assigned once the
        // user confirms a save.
        if (saveTask != null)
        {
            saveTask.cancel(true);
        }
    }

}
