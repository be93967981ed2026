// Stand-in for the platform's form view: what the module asks of a shown form.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {

    IPageCache getPageCache();

    IDataModel getModel();

    FormShowParameter getFormShowParameter();

    void updateView(String key);

    void showFieldTip(FieldTip fieldTip);

    void sendFormAction(IFormView view);
}
