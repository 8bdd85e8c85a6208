/*
 * Accumulates a form's markup in two buffers, one for field rows and one for buttons, and wraps
 * them in a single HTML element when getDom is called. The add methods append rows built from
 * DomHelper fragments to the inputs buffer, while addButton and addSubmit append to the buttons
 * buffer. Both buffers are created lazily by their getters and never cleared, so getDom can run
 * repeatedly and later additions appear in later calls. The constructor fixes whether the wrapper
 * is a <form> (when an action is given) or a <div>, along with its id, extra class and GET/POST
 * method. Rows and buttons render in the order they were added.
 */
package com.caldavia.platform2.dom;

import com.caldavia.framework2.tool.ToolStr;

/**
 * 页面表单类
 */

public class DomForm {

    /**
     * A non-null action makes getDom emit a <form> with this action and a method attribute, while
     * null yields a plain <div>; it is final, so only a constructor sets it.
     */
    private final String action;

    /**
     * Written unchanged into the wrapper's id attribute when non-null.
     */
    private String id;

    /**
     * Extra class placed after "form" on the wrapper, separated by a space.
     */
    private String addClass;

    private String title;

    /**
     * Boxed, so constructors without the flag leave it null; getDom treats null and false alike as
     * post, and only an explicit true gives get.
     */
    private Boolean methodGet;

    /**
     * Field rows appended by the add methods; it stays null until the first getInputsBuilder call.
     */
    private StringBuilder inputsBuilder;

    /**
     * Button markup from addButton and addSubmit, rendered inside the form-buttons div after all
     * field rows.
     */
    private StringBuilder buttonsBuilder;

    /**
     * 默认不使用 <form>，用<div class="form">代替
     */
    public DomForm() {
        this.action = null;
    }

    /**
     * 使用 <form> 包裹，可指定 action
     *
     */
    public DomForm(String action) {
        this.action = action;
    }

    public DomForm(String action, boolean methodGet) {
        this.action = action;
        this.methodGet = methodGet;
    }

    public DomForm(String id, String addClass) {
        this.action = null;
        this.id = id;
        this.addClass = addClass;
    }

    public DomForm(String action, String id, String addClass) {
        this.action = action;
        this.id = id;
        this.addClass = addClass;
    }

    public DomForm(String action, String id, String addClass, boolean methodGet) {
        this.action = action;
        this.id = id;
        this.addClass = addClass;
        this.methodGet = methodGet;
    }

    /**
     * Creates the buffer on first use and returns that same instance afterwards, so text a caller
     * appends directly lands in the same output as the add method rows.
     */
    public StringBuilder getInputsBuilder() {
        if (this.inputsBuilder == null) {
            this.inputsBuilder = new StringBuilder();
        }
        return this.inputsBuilder;
    }

    public StringBuilder getButtonsBuilder() {
        if (this.buttonsBuilder == null) {
            this.buttonsBuilder = new StringBuilder();
        }
        return this.buttonsBuilder;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Appends the markup with no form-line wrapper or label, for content that needs its own
     * layout.
     */
    public void addDom(String dom) {
        this.getInputsBuilder().append(dom);
    }

    public void addLine(String dom) {
        this.addLine(dom, null);
    }

    /**
     * Wraps dom in a form-line div, and a non-null addClass follows after a space, so "wide" gives
     * class="form-line wide".
     */
    public void addLine(String dom, String addClass) {
        StringBuilder sb = this.getInputsBuilder();
        sb.append("<div class=\"form-line");
        if (addClass != null) {
            sb.append(" ").append(addClass);
        }
        sb.append("\">").append(dom).append("</div>");
    }

    public void addField(String label, String dom) {
        this.addField(label, dom, null);
    }

    /**
     * Unlike addLine, the extra class goes on the inner form-field span rather than on the row,
     * and a label precedes the span.
     */
    public void addField(String label, String dom, String addClass) {
        StringBuilder sb = this.getInputsBuilder();
        sb.append("<div class=\"form-line\">");
        sb.append("<label class=\"label\">").append(label).append("</label>");
        sb.append("<span class=\"form-field");
        if (addClass != null) {
            sb.append(" ").append(addClass);
        }
        sb.append("\">");
        sb.append(dom);
        sb.append("</span>");
        sb.append("</div>");
    }

    public void addInput(String label, String name) {
        this.addInput(label, name, null, null, null);
    }

    public void addInput(String label, String name, String value) {
        this.addInput(label, name, value, null, null);
    }

    public void addInput(String label, String name, String value, String addClass) {
        this.addInput(label, name, value, addClass, null);
    }

    /**
     * The row class form-name-<name> lets each row be targeted by field name, so name "email"
     * gives class="form-line form-name-email"; the input comes from DomHelper.input with
     * autocomplete left on.
     */
    public void addInput(String label, String name, String value, String addClass, String placeholder) {
        StringBuilder sb = this.getInputsBuilder();
        sb.append("<div class=\"form-line form-name-").append(name).append("\">");
        sb.append("<label class=\"label\">").append(label).append("</label>");
        sb.append(DomHelper.input(name, value, addClass, placeholder)); // input框
        sb.append("</div>");
    }

    public void addPassword(String label, String name) {
        this.addPassword(label, name, null, null, null);
    }

    public void addPassword(String label, String name, String value) {
        this.addPassword(label, name, value, null, null);
    }

    public void addPassword(String label, String name, String value, String addClass) {
        this.addPassword(label, name, value, addClass, null);
    }

    public void addPassword(String label, String name, String value, String addClass, String placeholder) {
        StringBuilder sb = this.getInputsBuilder();
        sb.append("<div class=\"form-line form-name-").append(name).append("\">");
        sb.append("<label class=\"label\">").append(label).append("</label>");
        sb.append(DomHelper.password(name, value, addClass, placeholder)); // input框
        sb.append("</div>");
    }

    public void addInputHidden(String name) {
        this.addInputHidden(name, null, null);
    }

    public void addInputHidden(String name, String value) {
        this.addInputHidden(name, value, null);
    }

    /**
     * Hidden fields get a row with class hide instead of form-line, and no label.
     */
    public void addInputHidden(String name, String value, String addClass) {
        StringBuilder sb = this.getInputsBuilder();
        sb.append("<div class=\"hide form-name-").append(name).append("\">"); // 不显示的表单行
        sb.append(DomHelper.inputHidden(name, value, addClass));
        sb.append("</div>");
    }

    public void addTextarea(String label, String name) {
        this.addTextarea(label, name, null, null);
    }

    public void addTextarea(String label, String name, String value) {
        this.addTextarea(label, name, value, null);
    }

    public void addTextarea(String label, String name, String value, String addClass) {
        StringBuilder sb = this.getInputsBuilder();
        sb.append("<div class=\"form-line form-name-").append(name).append("\">");
        sb.append("<label class=\"label\">").append(label).append("</label>");
        sb.append(DomHelper.textarea(name, value, addClass));
        sb.append("</div>");
    }

    public void addSelect(String label, String name, String option) {
        this.addSelect(label, name, option, null);
    }

    public void addSelect(String label, String name, String option, String addClass) {
        StringBuilder sb = this.getInputsBuilder();
        sb.append("<div class=\"form-line form-name-").append(name).append("\">");
        sb.append("<label class=\"label\">").append(label).append("</label>");
        sb.append(DomHelper.select(name, option, addClass));
        sb.append("</div>");
    }

    /**
     * The text input gets the input-captcha class and no value, and the captcha image follows it
     * in the same row.
     */
    public void addCaptcha(String label, String name, String captchaUrl) {
        StringBuilder sb = this.getInputsBuilder();
        sb.append("<div class=\"form-line form-name-").append(name).append("\">");
        sb.append("<label class=\"label\">").append(label).append("</label>");
        sb.append(DomHelper.input(name, null, DomClass.INPUT_CAPTCHA))
            .append(DomHelper.captcha(captchaUrl));
        sb.append("</div>");
    }

    /**
     * Pairs texts and values by index up to the shorter array and ignores extra entries; each
     * option is a checklabel label that wraps the radio and then its text. An option is checked
     * when its value equals checkedValue, so a null checkedValue checks none. Entries of values
     * must not be null, because equals is called on each one.
     */
    public void addRadio(String label, String name, String[] texts, String[] values, String checkedValue) {
        StringBuilder sb = this.getInputsBuilder();
        sb.append("<div class=\"form-line form-name-").append(name).append("\">");
        sb.append("<label class=\"label\">").append(label).append("</label>");
        for (int i = 0; i < texts.length && i < values.length; i++) {
            boolean checked = values[i].equals(checkedValue);
            sb.append("<label class=\"").append(DomClass.CHECKLABEL).append("\">");
            sb.append(DomHelper.radio(name, values[i], checked));
            sb.append(texts[i]).append("</label>");
        }
        sb.append("</div>");
    }

    /**
     * Uses the same pairing as addRadio, but any number of boxes may be checked: each value is
     * searched for in checkedValues, and the search stops at the first match. For example, values
     * {"a","b","c"} with checkedValues {"c","a"} check the first and third boxes, and a null
     * checkedValues checks none.
     */
    public void addCheckbox(String label, String name, String[] texts, String[] values, String[] checkedValues) {
        StringBuilder sb = this.getInputsBuilder();
        sb.append("<div class=\"form-line form-name-").append(name).append("\">");
        sb.append("<label class=\"label\">").append(label).append("</label>");
        for (int i = 0; i < texts.length && i < values.length; i++) {
            boolean checked = false;
            if (checkedValues != null) {
                for (int j = 0; j < checkedValues.length; j++) {
                    if (values[i].equals(checkedValues[j])) {
                        checked = true;
                        break;
                    }
                }
            }
            sb.append("<label class=\"").append(DomClass.CHECKLABEL).append("\">");
            sb.append(DomHelper.checkbox(name, values[i], checked));
            sb.append(texts[i]).append("</label>");
        }
        sb.append("</div>");
    }

    public void addButton(String dom) {
        this.addButton(dom, null);
    }

    /**
     * DomHelper.button places dom inside a <button> element; like addSubmit, the result goes to
     * the buttons buffer rather than the field rows.
     */
    public void addButton(String dom, String addClass) {
        this.getButtonsBuilder().append(DomHelper.button(dom, addClass));
    }

    public void addSubmit(String name) {
        this.addSubmit(name, null, null);
    }

    public void addSubmit(String name, String value) {
        this.addSubmit(name, value, null);
    }

    public void addSubmit(String name, String value, String addClass) {
        this.getButtonsBuilder().append(DomHelper.submit(name, value, addClass));
    }

    public String getDom() {
        return this.getDom(null, null);
    }

    /**
     * 生成 <form> DOM字符串
     *
     */
    public String getDom(String prefix) {
        return this.getDom(prefix, null);
    }

    /**
     * Output order is opening tag, prefix, title div, form-inputs div, form-buttons div, suffix,
     * then closing tag. The inputs and buttons wrapper divs are always written, empty when nothing
     * was added, because their getters create empty buffers on demand.
     */
    public String getDom(String prefix, String suffix) {
        StringBuilder sb = new StringBuilder();
        String tagName = this.action == null ? "div" : "form";
        sb.append("<").append(tagName);
        if (this.action != null) {
            // Only the action goes through ToolStr.toHtml here; id, addClass, title, prefix and
            // suffix are written as given.
            sb.append(" action=\"").append(ToolStr.toHtml(this.action)).append("\" method=\"");
            // methodGet null counts as false, so a form without the flag posts.
            sb.append(this.methodGet != null && this.methodGet ? "get" : "post");
            sb.append("\"");
        }
        if (this.id != null) {
            sb.append(" id=\"").append(this.id).append("\"");
        }
        sb.append(" class=\"").append(DomClass.FORM);
        if (this.addClass != null) {
            sb.append(" ").append(addClass);
        }
        sb.append("\">");
        if (prefix != null) {
            sb.append(prefix);
        }
        if (this.title != null) {
            sb.append("<div class=\"form-title\">").append(this.title).append("</div>");
        }
        sb.append("<div class=\"form-inputs\">").append(this.getInputsBuilder().toString()).append("</div>");
        sb.append("<div class=\"form-buttons\">").append(this.getButtonsBuilder().toString()).append("</div>");
        if (suffix != null) {
            sb.append(suffix);
        }
        sb.append("</").append(tagName).append(">");
        return sb.toString();
    }

    /**
     * Delegates to getDom with no prefix or suffix, so string concatenation with a DomForm yields
     * its full markup.
     */
    @Override
    public String toString() {
        return this.getDom();
    }
}
