/*
 * Holds the CSS class names that DomHelper and DomForm write into generated HTML, kept as string
 * constants so markup and stylesheets share one spelling. Some are read by those builders, such as
 * LINE, LABEL, BUTTON, INPUT_HIDDEN, INPUT_CAPTCHA, CHECKLABEL, CONCENTER, DIVIDER and
 * ICON_PREFIX. Several builders also write the same names as literal text, for example
 * "form-line", "form-title" and "input". Renaming a constant here therefore does not change those
 * literals.
 */
package com.caldavia.platform2.dom;

/**
 * Dom常用样式类名
 * 
 */

public class DomClass {

    public static final String LEFT = "left";
    public static final String RIGHT = "right";
    public static final String CLEAR = "clear";
    /**
     * DomForm.addInputHidden writes this name literally on the wrapper div of each hidden field.
     */
    public static final String HIDE = "hide";
    public static final String MARK = "mark";
    public static final String PRE = "pre";
    public static final String ABBR = "abbr";

    public static final String LABEL = "label";
    public static final String LINE = "line";
    public static final String DIVIDER = "divider";
    public static final String CAPTCHA = "captcha";

    public static final String TEXT_TIP = "text-tip";
    public static final String TEXT_OK = "text-ok";
    public static final String TEXT_ERR = "text-err";
    public static final String TEXT_INFO = "text-info";

    public static final String FORM = "form";
    public static final String FORM_NOFIELD = "form-nofield";
    public static final String FORM_TITLE = "form-title";
    public static final String FORM_INPUTS = "form-inputs";
    public static final String FORM_BUTTONS = "form-buttons";
    public static final String FORM_LINE = "form-line";
    public static final String FORM_FIELD = "form-field";
    /**
     * Joined with a field name to give a per-field row class, so field "email" yields
     * form-name-email; DomForm writes this prefix as literal text.
     */
    public static final String FORM_NAME_PREFIX = "form-name-";
    public static final String INPUT = "input";
    /**
     * DomForm.addCaptcha adds this class to the text input placed before the captcha image, giving
     * class="input input-captcha".
     */
    public static final String INPUT_CAPTCHA = "input-captcha";
    public static final String INPUTDL = "inputdl";
    public static final String INPUT_INFO = "input-info";
    public static final String INPUT_ERR = "input-err";
    public static final String INPUT_OK = "input-ok";
    public static final String INPUT_HIDDEN = "input-hidden";
    public static final String TEXTAREA = "textarea";
    public static final String SELECT = "select";
    public static final String SELECTBLOCK = "selectblock";
    public static final String RADIO = "radio";
    public static final String CHECKBOX = "checkbox";
    public static final String BUTTON = "button";
    public static final String BUTTON_ON = "button-on";
    public static final String BUTTON_RED = "button-red";
    public static final String BUTTON_GREEN = "button-green";
    public static final String BUTTON_LEFT = "button-left";
    public static final String BUTTON_RIGHT = "button-right";
    public static final String BUTTON_SMALL = "button-small";
    public static final String BUTTON_LARGE = "button-large";
    public static final String BUTTON_FULL = "button-full";
    public static final String CHECKLABEL = "checklabel";
    public static final String LINE_WRAP = "line-wrap";
    public static final String ITEM_WRAP = "item-wrap";

    public static final String TABLE = "table";
    public static final String TR_CLICK = "tr-click";
    public static final String TAB = "tab";
    public static final String TAB_CON = "tab-con";
    public static final String CONTAINER = "container";
    public static final String CONPAGE = "conpage";
    public static final String CONCENTER = "concenter";
    public static final String ICON = "icon";
    /**
     * DomHelper.inputDl and passwordDl join this with an icon name, so icon name "user" gives
     * class icon-user.
     */
    public static final String ICON_PREFIX = "icon-";
}
