/*
 * Turns plain post, comment and message text into styled text for a TextView. It scans the text
 * with a regular expression for links, #topic# tags, @mentions and bracketed tokens.
 * setWeiboContent only colours the matches, while the detail, comment, homework and message
 * setters attach clickable spans whose class and ContentType decide what a tap does. Both span
 * classes draw in the same opaque dark red and start activities by casting the stored Context to
 * Activity, so callers must pass an Activity. Each span class keeps a static isWordClicked flag
 * that a tap raises and that is cleared 100 ms later.
 */
package cn.ixsario.util.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.ixsario.App;
import cn.ixsario.model.Comment;
import cn.ixsario.model.Weibo;
import cn.ixsario.ui.find.TopicGroupWeiboAct;
import cn.ixsario.ui.home.TopicWeiboAct;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All methods are static; each setter compiles its own Pattern on every call and replaces the
 * TextView's text rather than appending to it.
 */
public class WeiboContentUtil {
    public static void setWeiboContent(String content, TextView tv) {
        Pattern p = Pattern.compile("((http://|https://){1}([\\w-]+\\.)+[\\w-]+(/[\\w-./?%&;=]*)?)|(#(.+?)#)|(@[\\u4e00-\\u9fa5\\w\\-]+)|\\[[\u4e00-\u9fa5]+\\]|\\[(ico_praise)\\]|\\[(ico_bulletin)\\]|\\[(ico_vote)\\]", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(content);
        SpannableString ss = new SpannableString(content);
        while (m.find()) {
            // Bracketed matches are consumed but left uncoloured. For "hi @bob #x#", @bob is
            // coloured over 3..7 and #x# over 8..11.
            if (!m.group().startsWith("[")) {
                // INCLUSIVE_EXCLUSIVE means characters later inserted at a span's start take the
                // colour and those inserted at its end do not.
                ss.setSpan(new ForegroundColorSpan(Color.argb(255, 189, 18, 0)), m.start(), m.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        tv.setText(ss);
    }

    public static void setWeiboDetailContent(Context context, Weibo weibo, TextView tv, boolean isTranspond) {
        String content;
        if (isTranspond) {
            content = "@" + weibo.getUsername() + ":" + weibo.getContent();
        } else {
            content = weibo.getContent();
        }

        Pattern p = Pattern.compile("((http://|https://){1}([\\w-]+\\.)+[\\w-]+(/[\\w-./?%&;=]*)?)|(#(.+?)#)|(@[\\u4e00-\\u9fa5\\w\\-]+)|\\[[\u4e00-\u9fa5]+\\]|\\[(ico_praise)\\]|\\[(ico_bulletin)\\]|\\[(ico_vote)\\]", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(content);
        SpannableStringBuilder ss = new SpannableStringBuilder(content);
        while (m.find()) {
            // The movement method is installed only once a match is found, so text with no matches
            // keeps the TextView's current one; LinkMovementMethod is what routes taps to
            // ClickableSpan.onClick, and repeated calls reuse the same singleton.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            String group = m.group();
            if (!group.startsWith("[")) {
                if (group.toLowerCase().startsWith("http") || group.toLowerCase().startsWith("https")) {
                    MyClickableSpan clickSpan = new MyClickableSpan(group, ContentType.TYPE_URL, context);
                    ss.setSpan(clickSpan, m.start(), m.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    continue;
                }

                if (group.startsWith("@")) {
                    MyClickableSpan clickSpan = new MyClickableSpan(group, ContentType.TYPE_AT, context);
                    ss.setSpan(clickSpan, m.start(), m.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    continue;
                }

                if (group.startsWith("#")) {
                    // Only topic spans receive the Weibo, because MyClickableSpan.onClick reads
                    // its relType and ids to pick the target screen.
                    MyClickableSpan clickSpan = new MyClickableSpan(group, ContentType.TYPE_TOPIC, context, weibo);
                    ss.setSpan(clickSpan, m.start(), m.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
        }
        tv.setText(ss);
    }

    /**
     * Runs the same scan as setWeiboDetailContent over the comment's text, but topic matches get
     * MyCommentClickableSpan, whose tap takes the org id from the current user rather than from a
     * post.
     */
    public static void setCommentContent(Context context, Comment comment, TextView tv) {
        String content;
        content = comment.getContent();

        Pattern p = Pattern.compile("((http://|https://){1}([\\w-]+\\.)+[\\w-]+(/[\\w-./?%&;=]*)?)|(#(.+?)#)|(@[\\u4e00-\\u9fa5\\w\\-]+)|\\[[\u4e00-\u9fa5]+\\]|\\[(ico_praise)\\]|\\[(ico_bulletin)\\]|\\[(ico_vote)\\]", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(content);
        SpannableStringBuilder ss = new SpannableStringBuilder(content);
        while (m.find()) {
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            String group = m.group();
            if (!group.startsWith("[")) {
                if (group.toLowerCase().startsWith("http") || group.toLowerCase().startsWith("https")) {
                    MyClickableSpan clickSpan = new MyClickableSpan(group, ContentType.TYPE_URL, context);
                    ss.setSpan(clickSpan, m.start(), m.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    continue;
                }

                if (group.startsWith("@")) {
                    MyClickableSpan clickSpan = new MyClickableSpan(group, ContentType.TYPE_AT, context);
                    ss.setSpan(clickSpan, m.start(), m.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    continue;
                }

                if (group.startsWith("#")) {
                    MyCommentClickableSpan clickSpan = new MyCommentClickableSpan(group, ContentType.TYPE_TOPIC, context, comment);
                    ss.setSpan(clickSpan, m.start(), m.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
        }
        tv.setText(ss);
    }

    /**
     * Links URLs and mentions only; #...# and bracketed matches get no span, so they show as
     * plain, uncoloured text.
     */
    public static void setHomeWorkDetailContent(Context context, String content, TextView tv, boolean isTranspond) {
        Pattern p = Pattern.compile("((http://|https://){1}([\\w-]+\\.)+[\\w-]+(/[\\w-./?%&;=]*)?)|(#(.+?)#)|(@[\\u4e00-\\u9fa5\\w\\-]+)|\\[[\u4e00-\u9fa5]+\\]|\\[(ico_praise)\\]|\\[(ico_bulletin)\\]|\\[(ico_vote)\\]", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(content);
        SpannableStringBuilder ss = new SpannableStringBuilder(content);
        while (m.find()) {
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            String group = m.group();
            if (!group.startsWith("[")) {
                if (group.toLowerCase().startsWith("http") || group.toLowerCase().startsWith("https")) {
                    MyClickableSpan clickSpan = new MyClickableSpan(group, ContentType.TYPE_URL, context);
                    ss.setSpan(clickSpan, m.start(), m.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    continue;
                }

                if (group.startsWith("@")) {
                    MyClickableSpan clickSpan = new MyClickableSpan(group, ContentType.TYPE_AT, context);
                    ss.setSpan(clickSpan, m.start(), m.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    continue;
                }
            }
        }
        tv.setText(ss);
    }


    public static void setMessageContent(String msgContent, TextView tv, Context context) {
        String content;
        content = msgContent;

        // A narrower, case-sensitive pattern: bracketed CJK runs match but get no span, so only
        // mentions become clickable.
        String MESSAGE_RULE_CONTENT = "(@[\\u4e00-\\u9fa5\\w\\-]+)|\\[[\u4e00-\u9fa5]+\\]";
        Pattern p = Pattern.compile(MESSAGE_RULE_CONTENT);
        Matcher m = p.matcher(content);
        SpannableStringBuilder ss = new SpannableStringBuilder(content);
        while (m.find()) {
            String group = m.group();
            if (!group.startsWith("[")) {
                if (group.startsWith("@")) {
                    MyClickableSpan clickSpan = new MyClickableSpan(group, ContentType.TYPE_AT, context);
                    ss.setSpan(clickSpan, m.start(), m.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    continue;
                }
            }
        }
        tv.setText(ss);
    }

    /**
     * Tells a span which action its onClick takes; val carries a fixed numeric code, 0 to 3 in
     * declaration order.
     */
    public enum ContentType {
        TYPE_AT(0), TYPE_TOPIC(1), TYPE_FACE(2), TYPE_URL(3);

        public int val;

        ContentType(int aval) {
            val = aval;
        }
    }

    /**
     * The three-argument constructor leaves weibo null, so it suits URL and mention spans; a
     * TYPE_TOPIC span needs the four-argument form, because onClick reads weibo.
     */
    public static class MyClickableSpan extends ClickableSpan {
        /**
         * This flag is static, so one value is shared by every MyClickableSpan; it stays true for
         * about 100 ms after a tap on any of them.
         */
        public static boolean isWordClicked;
        String value;

        Context context;
        ContentType type;
        Weibo weibo;

        public MyClickableSpan(String value, ContentType type, Context context) {
            this.value = value;
            this.type = type;
            this.context = context;
        }

        public MyClickableSpan(String value, ContentType type, Context context, Weibo weibo) {
            this.value = value;
            this.type = type;
            this.context = context;
            this.weibo = weibo;
        }

        @Override
        public void onClick(View widget) {
            // The flag is set before the switch, so it is raised whichever branch runs, including
            // the mention and face cases that do nothing else.
            isWordClicked = true;
            switch (type) {
                case TYPE_AT:
                    break;
                case TYPE_TOPIC:
                    Intent intent;
                    // A relType of 8 opens the group topic screen, keyed by revelancy as group_id;
                    // any other value opens the topic screen, keyed by the post's company id as
                    // org_id. value is the whole match, '#' signs included.
                    if (weibo.getRelType() == 8) {
                        intent = new Intent(context, TopicGroupWeiboAct.class);
                        intent.putExtra("topic", value);
                        intent.putExtra("group_id", weibo.getRevelancy());
                    } else {
                        intent = new Intent(context, TopicWeiboAct.class);
                        intent.putExtra("topic", value);
                        intent.putExtra("org_id", weibo.getCompanyId());
                    }
                    // The cast requires context to be an Activity; any other Context type throws
                    // ClassCastException here.
                    ActivityUtil.startActivity((Activity) context, intent);
                    break;
                case TYPE_FACE:
                    break;
                case TYPE_URL:
                    Intent intent2 = new Intent(context, WebAct.class);
                    intent2.putExtra("url", value);
                    ActivityUtil.startActivity((Activity) context, intent2);
                    break;
            }

            // new Handler() binds to the calling thread's Looper, the UI thread for span taps, so
            // the reset runs there about 100 ms later. Each tap posts its own reset, so two quick
            // taps clear the flag 100 ms after the first.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isWordClicked = false;
                }
            }, 100);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.argb(255, 189, 18, 0));
        }
    }

    /**
     * A comment variant of MyClickableSpan with its own static isWordClicked, so a tap on one
     * class never raises the other's flag.
     */
    public static class MyCommentClickableSpan extends ClickableSpan {
        public static boolean isWordClicked;
        String value;

        Context context;
        ContentType type;
        Comment comment;

        public MyCommentClickableSpan(String value, ContentType type, Context context) {
            this.value = value;
            this.type = type;
            this.context = context;
        }

        public MyCommentClickableSpan(String value, ContentType type, Context context, Comment comment) {
            this.value = value;
            this.type = type;
            this.context = context;
            this.comment = comment;
        }

        @Override
        public void onClick(View widget) {
            isWordClicked = true;
            switch (type) {
                case TYPE_AT:

                    break;
                case TYPE_TOPIC:
                    // The topic screen's org_id comes from the signed-in user's default
                    // organisation, not from the stored comment.
                    Intent intent = new Intent(context, TopicWeiboAct.class);
                    intent.putExtra("topic", value);
                    intent.putExtra("org_id", App.getCurrentUser().getDefaultOrgId());
                    ActivityUtil.startActivity((Activity) context, intent);
                    break;
                case TYPE_FACE:
                    break;
                case TYPE_URL:
                    Intent intent2 = new Intent(context, WebAct.class);
                    intent2.putExtra("url", value);
                    ActivityUtil.startActivity((Activity) context, intent2);
                    break;
            }

            // This reset runs on the tapping thread's Looper about 100 ms later, mirroring
            // MyClickableSpan.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isWordClicked = false;
                }
            }, 100);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.argb(255, 189, 18, 0));
        }
    }

}
