/*
 * Shows a short Toast for an error code, turning known dotted codes into user-facing Chinese
 * messages. A static initializer fills a fixed code-to-message table once, when the class loads.
 * tipDescription looks the given text up in that table and falls back to showing the text
 * unchanged.
 */
package hk.com.quaroren.client.commonlib;

import android.content.Context;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

/**
 * Tip 工具类
 */
public class TipUtil {
    /**
     * Keys are dotted error codes and values are display messages. Several codes share one
     * message, such as the send.sms failures and the find.user lookups. Nothing changes the table
     * after class initialization.
     */
    private static Map<String, String> codeMessageMap = new HashMap<String, String>();

    // 静态块，对代码映射集合进行初始化
    static {
        // Entries are built in a local map and copied in with putAll at the end, so the shared map
        // is filled in a single step.
        Map<String, String> cm = new HashMap<String, String>();
        cm.put("public.key.empty", "Key 参数不正确");
        cm.put("device.id.empty", "没有设备 ID");
        cm.put("generating.des.key.error", "生成加密 Key 失败");
        cm.put("get.des.key.error", "无法获取加密 Key");
        cm.put("generating.sequence.error", "无法生成序列号");
        cm.put("convert.json.error", "JSON 转换失败");
        // SMS codes cover a missing national code, number or text, and send failures. The app id,
        // app key and generic failure codes all show the same message.
        cm.put("send.sms.error.mobile.national.code.empty", "请输入国际码");
        cm.put("send.sms.error.mobile.number.empty", "请输入手机号");
        cm.put("send.sms.error.msg.empty", "短信内容不能为空");
        cm.put("send.sms.error.app.id.wrong", "发送短信失败");
        cm.put("send.sms.error.app.key.wrong", "发送短信失败");
        cm.put("send.sms.error", "发送短信失败");
        // User and token codes cover empty, invalid or expired tokens, lookups, duplicate names,
        // mobiles and emails, and password checks.
        cm.put("token.empty", "用户凭证是空的");
        cm.put("token.invalid", "无效的用户凭证");
        cm.put("user.not.exist", "用户不存在");
        cm.put("user.name.had.been.used", "用户名已经被使用");
        cm.put("user.empty", "找不到用户");
        cm.put("user.name.empty", "用户名不能为空");
        cm.put("user.mobile.empty", "手机号不能为空");
        cm.put("user.mobile.and.email.empty", "手机号和邮件不能为空");
        cm.put("duplicated.user.with.same.name", "用户名已存在");
        cm.put("duplicated.user.with.same.email", "邮件地址已存在");
        cm.put("find.user.error", "无法查找用户");
        cm.put("find.user.by.name.error", "无法查找用户");
        cm.put("find.user.by.email.error", "无法查找用户");
        cm.put("find.user.by.mobile.error", "无法查找用户");
        cm.put("duplicated.user.with.same.mobile", "手机号已存在");
        cm.put("user.mobile.had.been.used", "手机号已被使用");
        cm.put("user.email.had.been.used", "邮件地址已被使用");
        cm.put("user.name.invalid", "无效的用户名");
        cm.put("user.password.invalid", "无效的密码");
        cm.put("user.mobile.exist", "手机号已经存在");
        cm.put("user.disabled", "用户已被禁用");
        cm.put("user.password.not_match", "密码不匹配");
        cm.put("user.old.password.not_match", "密码不匹配");
        cm.put("user.token.expired", "用户凭证已过期");
        cm.put("mobile.in.black.list", "您的手机号在黑名单中");
        cm.put("mobile.not.in.white.list", "您的手机号不在白名单中");
        cm.put("sms.message.empty", "短信内容是空的");
        cm.put("verify.code.empty", "短信验证码是空的");
        cm.put("verify.code.not.match", "短信验证码不正确");
        // Shop, goods, order, barcode, payment and receiver codes follow, grouped by the entity
        // they concern.
        cm.put("add.shop.repository.error", "无法添加商店信息");
        cm.put("shop.parameter.invalid", "商店参数不正确");
        cm.put("shop.photo.parameter.invalid", "商店照片参数不正确");
        cm.put("add.shop.photo.repository.error", "无法添加商店照片");
        cm.put("shop.not.found.for.user", "找不到商店信息");
        cm.put("shop.empty", "没有商店信息");
        cm.put("shop.owner.empty", "商店所有者信息缺失");
        cm.put("shop.owner.had.a.shop.already", "商店所有者已经拥有另外一个商店");
        cm.put("goods.empty", "找不到商品");
        cm.put("add.goods.repository.error", "无法添加商品");
        cm.put("add.goods.photo.repository.error", "无法添加商品图片");
        cm.put("add.goods.exists.merchant.code.error", "商家编码已经存在");
        cm.put("modify.goods.error", "无法修改商品信息");
        cm.put("goods.not.found", "找不到商品");
        cm.put("goods.photo.parameter.invalid", "商品图片参数不正确");
        cm.put("order.empty", "找不到订单");
        cm.put("submit.order.parameter.error", "提交订单的参数不正确");
        cm.put("add.order.repository.error", "无法添加订单");
        cm.put("order.not.found", "订单不存在");
        cm.put("shop.id.invalid", "无效的商店 ID");
        cm.put("buyer.id.invalid", "无效的买家 ID");
        cm.put("order.buyer.empty", "订单没有买家信息");
        cm.put("barcode.not.found", "找不到商品规格信息");
        cm.put("goods.of.barcode.empty", "规格记录没有对应的商品信息");
        cm.put("payment.provider.api.error", "支付出错");
        cm.put("payment.message.parse.error", "支付参数无法解析");
        cm.put("payment.io.error", "支付网络错误");
        cm.put("payment.not.found", "找不到支付信息");
        cm.put("add.receiver.repository.error", "无法添加收件人信息");
        cm.put("receiver.parameter.invalid", "收件人参数不正确");
        cm.put("receiver.not.found", "找不到收件人信息");
        // The last entry covers failure to generate a TIM signature.
        cm.put("gen.sig.failed", "无法生成 TIM 通信凭据");
        codeMessageMap.putAll(cm);
    }

    /**
     * 输出 Tips 描述
     *
     * @param context     Android 上下文
     * @param description Tips 描述
     */
    public static void tipDescription(Context context, String description) {
        // Unknown codes and plain messages are shown exactly as given.
        String message = description;

        // Text is replaced only when it passes StringUtil.isNotEmpty and is a key in the table.
        // For example "user.disabled" becomes its table message, while "Network error" is shown as
        // is.
        if (StringUtil.isNotEmpty(description) && codeMessageMap.containsKey(description)) {
            message = codeMessageMap.get(description);
        }

        // Uses LENGTH_SHORT. Toasts need a thread with a Looper, so this is normally called on the
        // main thread.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
