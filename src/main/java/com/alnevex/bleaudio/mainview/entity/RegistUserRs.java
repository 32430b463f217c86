/*
 * Plain data holder for a response made of a success flag, an integer code, a message and a nested
 * DataBean of user fields. Nothing is validated or derived: each setter stores its argument and
 * each getter returns that same field. Reading a result therefore means checking success or code
 * first, then checking data for null before going further.
 */
package com.alnevex.bleaudio.mainview.entity;

public class RegistUserRs {

    /**
     * Starts false, so an object whose flag was never set reads as unsuccessful.
     */
    private boolean success;
    /**
     * Starts at 0, which cannot be told apart from a code that was explicitly set to 0.
     */
    private int code;
    /**
     * Null until setData is called, even when success, code and msg have already been filled in.
     */
    private DataBean data;
    private String msg;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Returns the stored DataBean reference itself, so changes made through it show up in this
     * response.
     */
    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Null until setMsg is called; no default text is supplied.
     */
    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Static nested class holding the user record; it can be built on its own and attached with
     * setData.
     */
    public static class DataBean {

        /**
         * Only seven fields are typed as String (userId, openId, mobile, status, registerTime,
         * source, token); all the others are Object and have no declared shape.
         */
        private String userId;
        /**
         * Object-typed fields like this one accept any value through their setters, so a reader
         * must test the runtime type with instanceof before casting; a wrong cast fails with
         * ClassCastException at the caller, not here.
         */
        private Object uuid;
        private String openId;
        private String mobile;
        private Object tenantId;
        private Object userName;
        private Object userNickname;
        private Object userFullname;
        private Object contactsName;
        private Object contactsMobile;
        private Object countryId;
        private Object country;
        private Object provinceId;
        private Object province;
        private Object cityId;
        private Object city;
        private Object distId;
        private Object dist;
        private Object community;
        /**
         * Kept as plain text; it is not checked against any set of allowed values here.
         */
        private String status;
        private Object gender;
        private Object password;
        private Object birthday;
        private Object email;
        private Object address;
        private Object telephone;
        private Object idcardType;
        private Object idcard;
        private Object faceImg;
        /**
         * Held as a raw string with no parsing, so whatever date format it carries is left to the
         * caller.
         */
        private String registerTime;
        private Object activeTime;
        private String source;
        private Object lastLoginTime;
        /**
         * deleted and locked are Object, not boolean, so an unset value is null rather than false
         * and must be handled before being treated as true or false.
         */
        private Object deleted;
        private Object locked;
        /**
         * Returned by getToken exactly as stored; this class does no trimming or checking of it.
         */
        private String token;
        private Object brandName;
        private Object carId;
        private Object imUserId;
        private Object imPassWord;
        private Object plateNumber;
        private Object cycuid;
        private Object sycuid;
        private Object cycid;
        private Object sycid;
        private Object authenticationType;

        /**
         * All accessors below follow one pattern: the getter returns the field and the setter
         * overwrites it with no null check, so setting null clears a value.
         */
        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        /**
         * Returns Object, so callers get no compile-time type; the value is whatever was last
         * passed to setUuid, or null.
         */
        public Object getUuid() {
            return uuid;
        }

        public void setUuid(Object uuid) {
            this.uuid = uuid;
        }

        public String getOpenId() {
            return openId;
        }

        public void setOpenId(String openId) {
            this.openId = openId;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public Object getTenantId() {
            return tenantId;
        }

        public void setTenantId(Object tenantId) {
            this.tenantId = tenantId;
        }

        /**
         * userName, userNickname and userFullname are three independent Object fields; nothing
         * here keeps them consistent with one another.
         */
        public Object getUserName() {
            return userName;
        }

        public void setUserName(Object userName) {
            this.userName = userName;
        }

        public Object getUserNickname() {
            return userNickname;
        }

        public void setUserNickname(Object userNickname) {
            this.userNickname = userNickname;
        }

        public Object getUserFullname() {
            return userFullname;
        }

        public void setUserFullname(Object userFullname) {
            this.userFullname = userFullname;
        }

        public Object getContactsName() {
            return contactsName;
        }

        public void setContactsName(Object contactsName) {
            this.contactsName = contactsName;
        }

        public Object getContactsMobile() {
            return contactsMobile;
        }

        public void setContactsMobile(Object contactsMobile) {
            this.contactsMobile = contactsMobile;
        }

        public Object getCountryId() {
            return countryId;
        }

        public void setCountryId(Object countryId) {
            this.countryId = countryId;
        }

        public Object getCountry() {
            return country;
        }

        public void setCountry(Object country) {
            this.country = country;
        }

        /**
         * Each place level (country, province, city, dist) has an id field and a name field, all
         * Object and set independently; nothing links an id to its name.
         */
        public Object getProvinceId() {
            return provinceId;
        }

        public void setProvinceId(Object provinceId) {
            this.provinceId = provinceId;
        }

        public Object getProvince() {
            return province;
        }

        public void setProvince(Object province) {
            this.province = province;
        }

        public Object getCityId() {
            return cityId;
        }

        public void setCityId(Object cityId) {
            this.cityId = cityId;
        }

        public Object getCity() {
            return city;
        }

        public void setCity(Object city) {
            this.city = city;
        }

        public Object getDistId() {
            return distId;
        }

        public void setDistId(Object distId) {
            this.distId = distId;
        }

        public Object getDist() {
            return dist;
        }

        public void setDist(Object dist) {
            this.dist = dist;
        }

        public Object getCommunity() {
            return community;
        }

        public void setCommunity(Object community) {
            this.community = community;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public Object getGender() {
            return gender;
        }

        public void setGender(Object gender) {
            this.gender = gender;
        }

        public Object getPassword() {
            return password;
        }

        public void setPassword(Object password) {
            this.password = password;
        }

        public Object getBirthday() {
            return birthday;
        }

        public void setBirthday(Object birthday) {
            this.birthday = birthday;
        }

        public Object getEmail() {
            return email;
        }

        public void setEmail(Object email) {
            this.email = email;
        }

        public Object getAddress() {
            return address;
        }

        public void setAddress(Object address) {
            this.address = address;
        }

        public Object getTelephone() {
            return telephone;
        }

        public void setTelephone(Object telephone) {
            this.telephone = telephone;
        }

        public Object getIdcardType() {
            return idcardType;
        }

        public void setIdcardType(Object idcardType) {
            this.idcardType = idcardType;
        }

        public Object getIdcard() {
            return idcard;
        }

        public void setIdcard(Object idcard) {
            this.idcard = idcard;
        }

        public Object getFaceImg() {
            return faceImg;
        }

        public void setFaceImg(Object faceImg) {
            this.faceImg = faceImg;
        }

        public String getRegisterTime() {
            return registerTime;
        }

        public void setRegisterTime(String registerTime) {
            this.registerTime = registerTime;
        }

        public Object getActiveTime() {
            return activeTime;
        }

        public void setActiveTime(Object activeTime) {
            this.activeTime = activeTime;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public Object getLastLoginTime() {
            return lastLoginTime;
        }

        public void setLastLoginTime(Object lastLoginTime) {
            this.lastLoginTime = lastLoginTime;
        }

        public Object getDeleted() {
            return deleted;
        }

        public void setDeleted(Object deleted) {
            this.deleted = deleted;
        }

        public Object getLocked() {
            return locked;
        }

        public void setLocked(Object locked) {
            this.locked = locked;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public Object getBrandName() {
            return brandName;
        }

        public void setBrandName(Object brandName) {
            this.brandName = brandName;
        }

        public Object getCarId() {
            return carId;
        }

        public void setCarId(Object carId) {
            this.carId = carId;
        }

        public Object getImUserId() {
            return imUserId;
        }

        public void setImUserId(Object imUserId) {
            this.imUserId = imUserId;
        }

        public Object getImPassWord() {
            return imPassWord;
        }

        public void setImPassWord(Object imPassWord) {
            this.imPassWord = imPassWord;
        }

        public Object getPlateNumber() {
            return plateNumber;
        }

        public void setPlateNumber(Object plateNumber) {
            this.plateNumber = plateNumber;
        }

        /**
         * cycuid, sycuid, cycid and sycid are four separate Object fields with their own
         * accessors; setting one leaves the others unchanged.
         */
        public Object getCycuid() {
            return cycuid;
        }

        public void setCycuid(Object cycuid) {
            this.cycuid = cycuid;
        }

        public Object getSycuid() {
            return sycuid;
        }

        public void setSycuid(Object sycuid) {
            this.sycuid = sycuid;
        }

        public Object getCycid() {
            return cycid;
        }

        public void setCycid(Object cycid) {
            this.cycid = cycid;
        }

        public Object getSycid() {
            return sycid;
        }

        public void setSycid(Object sycid) {
            this.sycid = sycid;
        }

        public Object getAuthenticationType() {
            return authenticationType;
        }

        /**
         * Accepts any object, including null; no setter in DataBean rejects a value.
         */
        public void setAuthenticationType(Object authenticationType) {
            this.authenticationType = authenticationType;
        }
    }
}
