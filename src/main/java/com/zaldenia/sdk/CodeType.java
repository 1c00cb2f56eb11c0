/*
 * Maps the numeric result codes returned by the SDK's requests to a Chinese fallback message and
 * an Android string resource for display. Each constant pairs a code with its text. The two lookup
 * methods scan every constant in declaration order to turn a raw code into a message or a resource
 * id. The lookups ignore the constant they are called on, so any constant, such as COMMON_TYPE,
 * can serve as the receiver. A code with no matching constant gives an empty message but still
 * falls back to the generic network error string.
 */
package com.zaldenia.sdk;

public enum CodeType {
    /**
     * Many unrelated failures share the same generic message and the network_error resource, so
     * the user sees one request-error text while the code still tells the failures apart.
     */
    DATA_VALIDATE_ERROR(10006, "请求错误", R.string.network_error), // 数据验证错误
    ILLEGAL_DATA(50004, "请求错误", R.string.network_error), // 非法数据
    ILLEGAL_APP_GAME(10001, "请求错误", R.string.network_error), // 非法APP或GAME
    ILLEGAL_REQUEST(10002, "请求错误", R.string.network_error), // 非法请求
    USER_BAN_ACCOUNT(30027, "该账号已被封禁", R.string.user_ban_account), // 该账号已被封禁
    USER_BAN_IP(30028, "该IP已被封禁", R.string.user_ban_ip), // 该IP已被封禁
    DATA_FORMAT_ERROR(10005, "请求错误", R.string.network_error), // 数据格式错误
    /**
     * A stringId of 0 marks an entry with no user-facing resource. Android never assigns 0 as a
     * resource id, so callers must not pass it to getString.
     */
    GET_VERSION_PAY_SUCCESS(40015, "获取版本支付成功", 0),
    GET_GAME_LIST_SUCCESS(50003, "获取游戏列表成功", 0),
    ILLEGAL_ORDER(10003, "下单失败", R.string.illegal_order), // 下单失败
    SUCCESS_ORDER(10004, "下单成功", 0), // 下单成功
    REGISTER_BOUNDED(30016, "注册失败，请重试", R.string.register_bounded), // 注册失败，请重试
    CREATE_INIT_FAIL(20001, "请求错误", R.string.network_error), // 请求错误
    UPDATE_INIT_FAIL(20002, "请求错误", R.string.network_error), // 请求错误
    INIT_SUCCESS(20003, "初始化设备成功", 0), // 初始化设备成功
    USER_REGISTER_SUCCESS(30001, "用户注册成功", 0), // 用户注册成功
    USER_REGISTER_FAIL(30002, "注册失败，请重试", R.string.user_register_fail), // 注册失败，请重试
    USER_LOGIN_SUCCESS(30003, "用户登录成功", 0), // 用户登录成功
    USER_LOGIN_FAIL(30004, "登录失败，请重试", R.string.user_login_fail), // 登录失败，请重试
    USER_LOGOUT_SUCCESS(30005, "用户退出成功", 0), // 用户退出成功
    USER_LOGOUT_FAIL(30006, "退出失败，请重试", R.string.user_logout_fail), // 用户退出失败
    TOURIST_LOGIN_SUCCESS(30007, "游客登录成功", 0), // 游客登录成功
    TOURIST_LOGIN_FAIL(30008, "登录失败，请重试", R.string.tourist_login_fail), // 游客登录失败
    GET_POLICY_SUCCESS(30009, "获取用户服务协议成功", 0), // 获取用户服务协议成功
    PAY_FAIL(40001, "下单失败", R.string.illegal_order), // 下单失败
    PAY_SUCCESS(40002, "生成订单成功", 0), // 生成订单成功
    FACEBOOK_LOGIN_SUCCESS(30010, "facebook登录成功", 0), // FACEBOOK 登录成功
    FACEBOOK_LOGIN_FAIL(30011, "登录失败，请重试", R.string.tourist_login_fail), // FACEBOOK 登录失败
    PAY_ORDER_REPEAT(40003, "非法订单", R.string.pay_order_repeat), // 支付重复下单
    PAY_SEND_GOOD_SUCCESS(40004, "支付发货成功", 0), // 支付发货成功
    PAY_SEND_GOODS_FAIL(40005, "发货失败 ，请联系客服人员", R.string.pay_send_goods_fail), // 支付发货失败
    PAY_CHANGE_NOT_SHIPPED_FAIL(40006, "发货失败 ，请联系客服人员", R.string.pay_send_goods_fail), // 支付发货失败
    PAY_REQUEST_FAIL(40007, "发货失败 ，请联系客服人员", R.string.pay_send_goods_fail), // 支付请求failed
    PAY_ILLEGAL_ORDER(40008, "非法订单", R.string.pay_order_repeat), // 非法订单
    USER_SIGN_ERROR(30012, "请求错误", R.string.network_error), // 签名错误
    USER_IS_ONLINE(30013, "用户在线", 0), // 用户在线
    USER_IS_OFFLINE(30014, "请登录", 0), // 用户不在线
    PARAMS_IS_NULL(30015, "请求错误", R.string.network_error), // 参数为空
    EMAIL_SEND_SUCCESS(30017, "邮件已发送，请注意查收", R.string.email_send_success), // 邮件已发送请注意查收
    EMAIL_SEND_FAIL(30018, "邮件发送失败，请重试", 0), // 邮件发送失败，请重试
    USER_NOT_EXIST(30019, "该用户不存在", R.string.user_not_exist), // 该用户不存在
    CODE_OUT_OF_DATE(30020, "验证码过期，请重试", R.string.code_out_of_date), //验证码过期，请重试
    CODE_IS_WRONG(30021, "验证码错误，请重新输入", R.string.code_is_wrong), // 验证码错误，请重新输入
    PASSWORD_CHANGE_SUCCESS(30022, "密码重置成功", R.string.password_change_success), // 密码重置成功
    PASSWORD_CHANGE_FAIL(30023, "修改密码失败", R.string.password_change_fail), // 修改密码失败
    INIT_NO_NOTICE(20004, "暂无公告", R.string.init_no_notice), // 暂无公告
    INIT_NOTICE_SUCCESS(20005, "获取游戏公告列表成功", 0), // 获取游戏公告列表成功
    INIT_NOTICE_DETAIL_SUCCESS(20006, "获取公告详情成功", 0), // 获取公告详情成功
    INIT_NOTICE_DETAIL_FAIL(20007, "获取公告详情失败", 0), // 获取公告详情失败
    EMAIL_ALREADY_BIND(30024, "该邮箱已绑定", R.string.email_already_bind), // 该邮箱已绑定
    EMAIL_BIND_SUCCESS(30025, "邮箱绑定成功", R.string.email_bind_success), // 邮箱绑定成功
    EMAIL_BIND_FAIL(30026, "邮箱绑定失败", R.string.email_bind_fail), // 邮箱绑定失败
    THIRD_PARTY_GEN_SUCCESS(40009, "生成订单成功", 0), // 生成订单成功
    THIRD_PARTY_GEN_FAIL(40010, "下单失败", R.string.illegal_order), // 生成订单失败
    THIRD_PARTY_NO_PAY_EFFECT(40011, "下单失败", R.string.illegal_order), // 无支付效果
    THIRD_PAY_PAY_FAIL(40012, "支付失败，请重试", R.string.third_pay_pay_fail), // 支付失败
    THIRD_PAY_PAY_SUCCESS(40013, "支付成功", 0), // 支付成功
    ILLEGAL_IP(50001, "请求错误", R.string.network_error), // IP非法
    ILLEGAL_PLATFORM(50002, "请求错误", R.string.network_error), // 平台非法
    ACCESS_TOKEN_ERROR(10011, "请求错误", R.string.network_error), // token错误
    REQUEST_ERROR(10010, "请求错误", R.string.network_error),
    /**
     * USER_ERROR and LOGIN_TOKEN_ERROR share code 10009, and both lookups return the first match,
     * so 10009 resolves to USER_ERROR's entry. Their message and resource are identical, so the
     * result is the same either way.
     */
    USER_ERROR(10009, "请求错误", R.string.network_error),
    LOGIN_TOKEN_ERROR(10009, "请求错误", R.string.network_error),
    SIGN_ERROR(10007, "请求错误", R.string.network_error), // 签名生成失败
    EMAIL_ERROR(30031, "邮箱不存在", R.string.not_exist_email), // 邮箱不存在
    PASSWORD_ERROR(30032, "密码错误", R.string.sp_error_password_invalid), // 密码错误
    USER_EXIST_ERROR(30033, "用户已存在", R.string.user_is_exist), // 用户已存在
    GOODS_ERROR(40016, "非法商品", R.string.network_error), // 非法商品
    ACTIVITY_ERROR(60011, "非法活动ID", R.string.network_error), // 非法活动ID
    old_password_error(30036, "原密码不正确", R.string.old_password_error), // 原密码不正确
    exchangeGoods(70013,"积分不足",R.string.no_points),
    exchangeGoods_error(70012,"该商品已兑换完",R.string.exchange_error),
    /**
     * Unlike every other constant, this one uses a three-digit code, and SPGameEvent calls the
     * lookup through it.
     */
    COMMON_TYPE(500, "请求错误", R.string.network_error);// 服务器开小差

    /**
     * These fields are set once by the constructor and read through the getters below.
     */
    public int code;
    public String msg;
    public int stringId;

    CodeType(int code, String msg, int stringId) {
        this.code = code;
        this.msg = msg;
        this.stringId = stringId;
    }

    public int getCode() {
        return code;
    }

    /**
     * A linear scan over values(): 30004 returns USER_LOGIN_FAIL's message, while an unknown code
     * such as 99999 returns an empty string rather than null, so callers can log or show the
     * result without a null check.
     */
    public String getCodeType(int code) {
        for (CodeType type : CodeType.values()) {
            if (type.getCode() == code) {
                return type.getMsg();
            }
        }
        return "";
    }

    public String getMsg() {
        return msg;
    }

    public int getStringId() {
        return stringId;
    }

    /**
     * Works like getCodeType but returns the resource id. An unknown code falls back to
     * R.string.network_error, and a matched success entry returns 0; for example, 30003 gives 0
     * while 30004 gives user_login_fail.
     */
    public int getStringId(int code) {
        for (CodeType type : CodeType.values()) {
            if (type.getCode() == code) {
                return type.getStringId();
            }
        }
        return R.string.network_error;
    }
}
