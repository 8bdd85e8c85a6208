/*
 * Static helpers that each build one HTML fragment as a String, which callers such as DomForm nest
 * or concatenate. Most follow one pattern: a fixed tag and base class, taken from DomClass or a
 * literal, an optional extra class after a space, and then attributes emitted only when their
 * argument is non-null. Shorter overloads pass null or false for the trailing arguments. Attribute
 * values such as value and placeholder, and option text, go through ToolStr.toHtml, while inner
 * markup, names, ids, classes and link hrefs are appended as given, so those may carry markup. No
 * state is kept between calls.
 */
package com.caldavia.platform2.dom;

import com.caldavia.framework2.tool.ToolStr;

/**
 * Dom字符串生成方法类
 *
 */

public class DomHelper {

    /**
     * A complete style attribute with its quotes, meant to be inserted as-is inside an opening
     * tag.
     */
    public static final String NONE_DISPLAY_STYLE = "style=\"display:none;\"";

    /**
     * HTML entity strings for a non-breaking space and for characters that have meaning in markup,
     * for text built by hand.
     */
    public static final String SPACE = "&nbsp;";

    public static final String D_QUOTE = "&quot;";

    public static final String S_QUOTE = "&#039;";

    public static final String GT = "&gt;";

    public static final String LT = "&lt;";

    public static final String AMP = "&amp;";

    /**
     * Self-closing line break tag.
     */
    public static final String BR = "<br />";

    /**
     * 生成 <div> DOM字符串
     */
    public static String div(String innerDom, String className) {
        return div(innerDom, className, null);
    }

    /**
     * The class attribute is written before id, and each is omitted when null.
     */
    public static String div(String innerDom, String className, String id) {
        StringBuilder sb = new StringBuilder("<div");
        if (className != null) {
            sb.append(" class=\"").append(className).append("\"");
        }
        if (id != null) {
            sb.append(" id=\"").append(id).append("\"");
        }
        sb.append(">").append(innerDom).append("</div>");
        return sb.toString();
    }

    /**
     * 生成 <span> DOM字符串
     */
    public static String span(String innerDom, String className) {
        return span(innerDom, className, null);
    }

    /**
     * Same layout as div but with a span tag: class first, then id, each only when non-null.
     */
    public static String span(String innerDom, String className, String id) {
        StringBuilder sb = new StringBuilder("<span");
        if (className != null) {
            sb.append(" class=\"").append(className).append("\"");
        }
        if (id != null) {
            sb.append(" id=\"").append(id).append("\"");
        }
        sb.append(">").append(innerDom).append("</span>");
        return sb.toString();
    }

    /**
     * 生成 验证码 DOM字符串
     */
    public static String captcha(String captchaUrl) {
        // The current time in milliseconds is appended as a query string, so each render requests
        // a distinct URL; the onclick handler sets src again with a fresh client-side timestamp,
        // which reloads the image on every click. For example, captchaUrl /captcha rendered at
        // time 1000 gives src="/captcha?1000". The URL passes through ToolStr.toHtml in both
        // places.
        return "<img class=\"captcha\" src=\"" + ToolStr.toHtml(captchaUrl)
            + "?" + System.currentTimeMillis()
            + "\" onclick=\"this.src='" + ToolStr.toHtml(captchaUrl) + "?'+(new Date()).getTime();\" />";
    }

    /**
     * 生成 <div> DOM字符串
     */
    public static String line(String innerDom) {
        return line(innerDom, null, null);
    }

    public static String line(String innerDom, String addClass) {
        return line(innerDom, addClass, null);
    }

    /**
     * The line class is always present, so addClass "x" and id "y" give <div class="line x"
     * id="y">.
     */
    public static String line(String innerDom, String addClass, String id) {
        StringBuilder sb = new StringBuilder("<div class=\"");
        sb.append(DomClass.LINE);
        if (addClass != null) {
            sb.append(" ").append(addClass);
        }
        sb.append("\"");
        if (id != null) {
            sb.append(" id=\"").append(id).append("\"");
        }
        sb.append(">").append(innerDom).append("</div>");
        return sb.toString();
    }

    public static String input(String name) {
        return input(name, null, null, null, false);
    }

    public static String input(String name, String value) {
        return input(name, value, null, null, false);
    }

    public static String input(String name, String value, String addClass) {
        return input(name, value, addClass, null, false);
    }

    public static String input(String name, String value, String addClass, String placeholder) {
        return input(name, value, addClass, placeholder, false);
    }

    /**
     * No type attribute is written, so under HTML rules the element is a text input. Only this
     * overload can turn autocomplete off, because every shorter overload passes false.
     */
    public static String input(String name, String value, String addClass, String placeholder, boolean noautocomplete) {
        StringBuilder sb = new StringBuilder("<input class=\"input");
        if (addClass != null) {
            sb.append(" ").append(addClass);
        }
        sb.append("\"");
        if (name != null) {
            sb.append(" name=\"").append(name).append("\"");
        }
        if (value != null) {
            sb.append(" value=\"").append(ToolStr.toHtml(value)).append("\"");
        }
        if (placeholder != null) {
            sb.append(" placeholder=\"").append(ToolStr.toHtml(placeholder)).append("\"");
        }
        if (noautocomplete) {
            sb.append(" autocomplete=\"off\"");
        }
        sb.append("/>");
        return sb.toString();
    }

    /**
     * 生成 信息输入框 DOM字符串
     */
    public static String inputDl(String name, String value, String placeholder,
                                 String iconName, String addClass, String addDom) {
        // Builds a definition list whose dt holds the placeholder text followed by " :" and, when
        // iconName is set, class icon-<iconName>. Its dd holds an input with no class and
        // autocomplete always off, followed by addDom. For example, placeholder "Email" and
        // iconName "mail" give <dt class="icon-mail">Email :</dt>. The dt text is appended as
        // given, while the placeholder attribute is escaped.
        StringBuilder sb = new StringBuilder("<dl class=\"inputdl");
        if (addClass != null) {
            sb.append(" ").append(addClass);
        }
        sb.append("\">");
        sb.append("<dt");
        if (iconName != null) {
            sb.append(" class=\"").append(DomClass.ICON_PREFIX).append(iconName).append("\"");
        }
        sb.append(">").append(placeholder).append(" :</dt>");
        sb.append("<dd>");
        sb.append("<input");
        if (name != null) {
            sb.append(" name=\"").append(name).append("\"");
        }
        if (value != null) {
            sb.append(" value=\"").append(ToolStr.toHtml(value)).append("\"");
        }
        if (placeholder != null) {
            sb.append(" placeholder=\"").append(ToolStr.toHtml(placeholder)).append("\"");
        }
        sb.append(" autocomplete=\"off\"");
        sb.append("/>");
        if (addDom != null) {
            sb.append(addDom);
        }
        sb.append("</dd>");
        sb.append("</dl>");
        return sb.toString();
    }

    public static String password(String name) {
        return password(name, null, null, null);
    }

    public static String password(String name, String value) {
        return password(name, value, null, null);
    }

    public static String password(String name, String value, String addClass) {
        return password(name, value, addClass, null);
    }

    public static String password(String name, String value, String addClass, String placeholder) {
        // Writes the same attributes as input with type password, but this method has no
        // autocomplete option.
        StringBuilder sb = new StringBuilder("<input type=\"password\" class=\"input");
        if (addClass != null) {
            sb.append(" ").append(addClass);
        }
        sb.append("\"");
        if (name != null) {
            sb.append(" name=\"").append(name).append("\"");
        }
        if (value != null) {
            sb.append(" value=\"").append(ToolStr.toHtml(value)).append("\"");
        }
        if (placeholder != null) {
            sb.append(" placeholder=\"").append(ToolStr.toHtml(placeholder)).append("\"");
        }
        sb.append("/>");
        return sb.toString();
    }

    /**
     * 生成 信息输入框 DOM字符串
     */
    public static String passwordDl(String name, String value, String placeholder,
                                    String iconName, String addClass, String addDom) {
        // Same structure as inputDl, except the input has type password and carries no
        // autocomplete attribute.
        StringBuilder sb = new StringBuilder("<dl class=\"inputdl");
        if (addClass != null) {
            sb.append(" ").append(addClass);
        }
        sb.append("\">");
        sb.append("<dt");
        if (iconName != null) {
            sb.append(" class=\"").append(DomClass.ICON_PREFIX).append(iconName).append("\"");
        }
        sb.append(">").append(placeholder).append(" :</dt>");
        sb.append("<dd>");
        sb.append("<input type=\"password\"");
        if (name != null) {
            sb.append(" name=\"").append(name).append("\"");
        }
        if (value != null) {
            sb.append(" value=\"").append(ToolStr.toHtml(value)).append("\"");
        }
        if (placeholder != null) {
            sb.append(" placeholder=\"").append(ToolStr.toHtml(placeholder)).append("\"");
        }
        sb.append("/>");
        if (addDom != null) {
            sb.append(addDom);
        }
        sb.append("</dd>");
        sb.append("</dl>");
        return sb.toString();
    }

    public static String inputHidden(String name) {
        return inputHidden(name, null, null);
    }

    public static String inputHidden(String name, String value) {
        return inputHidden(name, value, null);
    }

    public static String inputHidden(String name, String value, String addClass) {
        // Always carries class input-hidden, with addClass after it, as in class="input-hidden x".
        StringBuilder sb = new StringBuilder("<input type=\"hidden\" class=\"");
        sb.append(DomClass.INPUT_HIDDEN);
        if (addClass != null) {
            sb.append(" ").append(addClass);
        }
        sb.append("\"");
        if (name != null) {
            sb.append(" name=\"").append(name).append("\"");
        }
        if (value != null) {
            sb.append(" value=\"").append(ToolStr.toHtml(value)).append("\"");
        }
        sb.append("/>");
        return sb.toString();
    }

    public static String textarea(String name) {
        return textarea(name, null, null);
    }

    public static String textarea(String name, String value) {
        return textarea(name, value, null);
    }

    public static String textarea(String name, String value, String addClass) {
        // The value becomes element content rather than an attribute, and it goes through the
        // three-argument ToolStr.toHtml with both flags false rather than the one-argument form
        // used for attributes.
        StringBuilder sb = new StringBuilder("<textarea class=\"textarea");
        if (addClass != null) {
            sb.append(" ").append(addClass);
        }
        sb.append("\"");
        if (name != null) {
            sb.append(" name=\"").append(name).append("\"");
        }
        sb.append(">");
        sb.append(ToolStr.toHtml(value, false, false));
        sb.append("</textarea>");
        return sb.toString();
    }

    public static String select(String name) {
        return select(name, null, null);
    }

    public static String select(String name, String option) {
        return select(name, option, null);
    }

    /**
     * option is inserted unescaped between the select tags, so it takes markup such as
     * concatenated results of option().
     */
    public static String select(String name, String option, String addClass) {
        StringBuilder sb = new StringBuilder("<select class=\"select");
        if (addClass != null) {
            sb.append(" ").append(addClass);
        }
        sb.append("\"");
        if (name != null) {
            sb.append(" name=\"").append(name).append("\"");
        }
        sb.append(">").append(option).append("</select>");
        return sb.toString();
    }

    /**
     * Both value and visible text are escaped; value is omitted when null, and selected adds
     * selected="selected".
     */
    public static String option(String text, String value, boolean selected) {
        StringBuilder sb = new StringBuilder("<option");
        if (value != null) {
            sb.append(" value=\"").append(ToolStr.toHtml(value)).append("\"");
        }
        if (selected) {
            sb.append(" selected=\"selected\"");
        }
        sb.append(">").append(ToolStr.toHtml(text)).append("</option>");
        return sb.toString();
    }

    public static String checkbox(String name, String value, boolean checked) {
        return checkbox(name, value, null, checked);
    }

    /**
     * checked adds checked="checked"; the base class is checkbox, so addClass "x" gives
     * class="checkbox x".
     */
    public static String checkbox(String name, String value, String addClass, boolean checked) {
        StringBuilder sb = new StringBuilder("<input type=\"checkbox\" class=\"checkbox");
        if (addClass != null) {
            sb.append(" ").append(addClass);
        }
        sb.append("\"");
        if (name != null) {
            sb.append(" name=\"").append(name).append("\"");
        }
        if (value != null) {
            sb.append(" value=\"").append(ToolStr.toHtml(value)).append("\"");
        }
        if (checked) {
            sb.append(" checked=\"checked\"");
        }
        sb.append("/>");
        return sb.toString();
    }

    public static String radio(String name, String value, boolean checked) {
        return radio(name, value, null, checked);
    }

    /**
     * Same shape as checkbox, with type and base class radio; under HTML rules, radios that share
     * a name keep only one checked at a time.
     */
    public static String radio(String name, String value, String addClass, boolean checked) {
        StringBuilder sb = new StringBuilder("<input type=\"radio\" class=\"radio");
        if (addClass != null) {
            sb.append(" ").append(addClass);
        }
        sb.append("\"");
        if (name != null) {
            sb.append(" name=\"").append(name).append("\"");
        }
        if (value != null) {
            sb.append(" value=\"").append(ToolStr.toHtml(value)).append("\"");
        }
        if (checked) {
            sb.append(" checked=\"checked\"");
        }
        sb.append("/>");
        return sb.toString();
    }

    public static String submit() {
        return submit(null, null, null);
    }

    public static String submit(String name) {
        return submit(name, null, null);
    }

    public static String submit(String name, String value) {
        return submit(name, value, null);
    }

    /**
     * Uses the button class, like button(), so submit inputs and buttons share styling; value,
     * which browsers show as the caption, is escaped.
     */
    public static String submit(String name, String value, String addClass) {
        StringBuilder sb = new StringBuilder("<input type=\"submit\" class=\"").append(DomClass.BUTTON);
        if (addClass != null) {
            sb.append(" ").append(addClass);
        }
        sb.append("\"");
        if (name != null) {
            sb.append(" name=\"").append(name).append("\"");
        }
        if (value != null) {
            sb.append(" value=\"").append(ToolStr.toHtml(value)).append("\"");
        }
        sb.append("/>");
        return sb.toString();
    }

    /**
     * 生成 <button> DOM字符串
     */
    public static String button(String dom) {
        return button(dom, null);
    }

    /**
     * dom is written as inner markup, so it may contain other elements; no type attribute is
     * written, and under HTML rules such a button inside a form submits it.
     */
    public static String button(String dom, String addClass) {
        StringBuilder sb = new StringBuilder("<button class=\"").append(DomClass.BUTTON);
        if (addClass != null) {
            sb.append(" ").append(addClass);
        }
        sb.append("\">").append(dom).append("</button>");
        return sb.toString();
    }

    public static String link(String href, String dom) {
        return link(href, dom, null, false);
    }

    public static String link(String href, String dom, String className) {
        return link(href, dom, className, false);
    }

    /**
     * 生成带 class 的 超链接 DOM字符串
     */
    public static String link(String href, String dom, String className, boolean newWindow) {
        // href and dom are appended as given, and newWindow adds target="_blank".
        StringBuilder sb = new StringBuilder("<a");
        if (href != null) {
            sb.append(" href=\"").append(href).append("\"");
        }
        if (className != null) {
            sb.append(" class=\"").append(className).append("\"");
        }
        if (newWindow) {
            sb.append(" target=\"_blank\"");
        }
        sb.append(">").append(dom).append("</a>");
        return sb.toString();
    }

    /**
     * 生成带 class 的 <label> DOM字符串
     */
    public static String label(String dom) {
        return label(dom, null);
    }

    public static String label(String dom, String addClass) {
        // The base class label is always present, and addClass follows it after a space.
        StringBuilder sb = new StringBuilder("<label class=\"");
        sb.append(DomClass.LABEL);
        if (addClass != null) {
            sb.append(" ").append(addClass);
        }
        sb.append("\">").append(dom).append("</label>");
        return sb.toString();
    }

    /**
     * 生成 居中容器 DOM字符串
     */
    public static String conCenter(String dom) {
        return conCenter(dom, null);
    }

    /**
     * Wraps dom in a div with class concenter plus an optional extra class.
     */
    public static String conCenter(String dom, String addClass) {
        StringBuilder sb = new StringBuilder();
        sb.append("<div class=\"").append(DomClass.CONCENTER);
        if (addClass != null) {
            sb.append(" ").append(addClass);
        }
        sb.append("\">").append(dom).append("</div>");
        return sb.toString();
    }

    /**
     * 生成 页面容器 DOM字符串
     *
     */
    public static String conPage(String inner) {
        // Writes the fixed class pair "container conpage" and has no parameter for extra classes.
        return "<div class=\"" + DomClass.CONTAINER + " " + DomClass.CONPAGE + "\">" + inner + "</div>";
    }

    /**
     * 生成 分隔线 DOM字符串
     */
    public static String divider() {
        return divider(null);
    }

    /**
     * Returns an empty div with class divider, or "divider x" when addClass is "x".
     */
    public static String divider(String addClass) {
        if (addClass == null) {
            return "<div class=\"" + DomClass.DIVIDER + "\"></div>";
        } else {
            return "<div class=\"" + DomClass.DIVIDER + " " + addClass + "\"></div>";
        }
    }
}
