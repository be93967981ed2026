// Stand-in for the platform's show parameter of a form: its form id.
package kd.bos.form;

public class FormShowParameter {

    private String formId;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }
}
