/*
 * Connects the user profile screen to its network requests. Each public method checks its input
 * where needed, then hands it to the UserRequest held in first. Every reply comes back through the
 * single callback field, which updates the view held in second. Update replies also read the User
 * from UserCache, change one field and store it back, so the cache matches what the request
 * reported. A failed check shows an error on the view and sends no request.
 */
package com.valnoto.yyb.me.user;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.framework.base.ValueHolder;
import com.valnoto.yyb.framework.model.User;
import com.valnoto.yyb.framework.utils.CommonUtils;
import com.valnoto.yyb.framework.utils.image.BitmapUtils;
import com.valnoto.yyb.point.model.PointRuleEnum;

public class UserInfoPresenter extends ValueHolder<UserRequest, UserProfileView> {

    /**
     * One callback is shared by every request this presenter makes. Each handler except onInfo
     * calls hideLoading first, including replies to requests that never called showLoading.
     */
    private UserRequest.UserCallback callback = new UserRequest.UserCallback() {

        @Override
        public void onRealInfoLoaded(UserRealItem realItem) {
            second.hideLoading();
            second.showUserReal(realItem);
        }

        @Override
        public void onNameUpdated(String nickname) {
            second.hideLoading();
            User user = UserCache.getUser();
            user.setName(nickname);
            UserCache.setUser(user);
            // Field codes passed to onUpdateSuccess: 0 photo, 1 name, 2 email, 3 phone, 4 sex. Keep
            // them in step with the view.
            second.onUpdateSuccess(1);
        }

        @Override
        public void onPointsAwarded(String name, String phone, String email, String idCard, String address, int points) {
            second.hideLoading();
            second.showPointReward(PointRuleEnum.eJoinDubbingGame, points);
            second.onRefresh();
        }

        @Override
        public void onInfo(String message) {

        }

        @Override
        public void onError(String error) {
            second.hideLoading();
            second.showError(error);
        }

        @Override
        public void onEmailUpdated(String email) {
            second.hideLoading();
            User user = UserCache.getUser();
            user.setEmail(email);
            UserCache.setUser(user);
            second.onUpdateSuccess(2);
        }

        @Override
        public void onPhoneUpdated(String phone) {
            second.hideLoading();
            User user = UserCache.getUser();
            user.setPhone(phone);
            UserCache.setUser(user);
            second.onUpdateSuccess(3);
        }

        @Override
        public void onSexUpdated(String sex) {
            second.hideLoading();
            User user = UserCache.getUser();
            user.setSex(sex);
            UserCache.setUser(user);
            second.onUpdateSuccess(4);
        }

        @Override
        public void onPhotoUpdated(String url) {
            second.hideLoading();
            User user = UserCache.getUser();
            user.setPhoto(url);
            UserCache.setUser(user);
            second.onUpdateSuccess(0);
        }

        @Override
        public void onPhoneChanged(String mobile) {
            second.hideLoading();
            second.showError("修改成功，请使用新的手机号码登录！");
            second.showMessage(mobile);
        }

        @Override
        public void onPasswordChanged(String message) {
            second.hideLoading();
            second.showError("密码修改成功");
            UserCache.getUser().setPass(message);
            UserCache.setUser(UserCache.getUser());
            second.showTip(message);
        }
    };

    /**
     * setValues puts the request object in first and the view in second; every other method relies
     * on both being set here.
     */
    public UserInfoPresenter(UserProfileView custPersonal) {
        setValues(new UserRequest(), custPersonal);
    }

    public void loadUserInfo(String uid) {
        second.showLoading();
        first.getRealInfo(uid, callback);
    }

    public void uploadAvatar(String uid, Bitmap bitmap) {
        // The bitmap is scaled by BitmapUtils.scale before upload, and no loading indicator is
        // shown for this request.
        Bitmap zoomBitmap = BitmapUtils.scale(bitmap);
        first.uploadAvatar(uid, zoomBitmap, callback);
    }

    public void changePassword(String oldPwd, String newPwd) {
        // Takes the uid from UserCache instead of from the caller.
        first.resetPassword(UserCache.getUid(), oldPwd, newPwd, callback);
    }

    public void updateNickname(String uid, String nickname, String pass) {
        if (TextUtils.isEmpty(nickname)) {
            second.showError("请输入昵称");
        } else {
            first.updateNickname(uid, nickname, pass, callback);
        }
    }

    public void changePhone(String oldPhone, String newPhone, String code, String pass) {
        first.changePhone(oldPhone, newPhone, code, pass, callback);
    }

    public void submitUserInfo(String uid, String name, String phone,
                               String email, String idCard, String province,
                               String provinceId, String city, String cityId,
                               String area, String areaId, String address,
                               String weixin) {
        // The checks run in this order and stop at the first failure, so only one error is shown.
        // For example, an empty name with a bad phone reports only the name. email, idCard, weixin
        // and the region ids are not checked.
        if (TextUtils.isEmpty(name)) {
            second.showError("请输入姓名");
        } else if (!CommonUtils.isPhoneNumber(phone)) {
            second.showError("请输入正确的电话号码");
        } else if (TextUtils.isEmpty(address)) {
            second.showError("请输入地址");
        } else if (TextUtils.isEmpty(province)) {
            second.showError("请选择省份");
        } else if (TextUtils.isEmpty(city)) {
            second.showError("请选择城市");
        } else if (TextUtils.isEmpty(area)) {
            second.showError("请选择地区");
        } else {
            // Loading is shown only once every check has passed; the reply handlers hide it again.
            second.showLoading();
            first.submitUserInfo(uid, name, phone,
                    email, idCard, province,
                    provinceId, city, cityId,
                    area, areaId, address,
                    weixin, callback);
        }
    }

    public void bindEmail(String uid, String email, String pass) {
        // An invalid address shows an error and sends nothing, the same pattern updatePhone uses
        // below.
        if (CommonUtils.isEmail(email)) {
            first.bindEmail(uid, email, pass, callback);
        } else {
            second.showError("请输入正确的邮箱地址");
        }
    }

    public void updatePhone(String uid, String phone, String pass) {
        if (CommonUtils.isPhoneNumber(phone)) {
            first.updatePhone(uid, phone, pass, callback);
        } else {
            second.showError("请输入正确的手机号码");
        }
    }

    public void updateSex(String uid, String sex, String pass) {
        // No check is made here; sex is sent as given.
        first.updateSex(uid, sex, pass, callback);
    }

}
