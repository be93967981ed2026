// Stand-in for the platform's form view: a plain view over one data entity, a text page cache, and
// lists that record the field tips shown, the views whose actions were sent and the keys updated.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FieldTip;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

public class FormView implements IFormView {

    private final FormShowParameter formShowParameter = new FormShowParameter();

    private final Map<String, String> cache = new HashMap<>();

    private final DataModel model;

    private final List<FieldTip> fieldTips = new ArrayList<>();

    private final List<IFormView> sentActions = new ArrayList<>();

    private final List<String> updatedKeys = new ArrayList<>();

    public FormView(String formId, DynamicObject dataEntity) {
        formShowParameter.setFormId(formId);
        model = new DataModel(dataEntity);
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return cache.get(key);
            }

            @Override
            public void put(String key, String value) {
                cache.put(key, value);
            }
        };
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public void updateView(String key) {
        // Only records the key for later checks; no control is refreshed on a client, as the
        // platform's view does.
        updatedKeys.add(key);
    }

    @Override
    public void showFieldTip(FieldTip fieldTip) {
        fieldTips.add(fieldTip);
    }

    @Override
    public void sendFormAction(IFormView view) {
        sentActions.add(view);
    }

    public List<FieldTip> getFieldTips() {
        return fieldTips;
    }

    public List<IFormView> getSentActions() {
        return sentActions;
    }

    public List<String> getUpdatedKeys() {
        return updatedKeys;
    }

    private static class DataModel implements IDataModel {

        private final DynamicObject dataEntity;

        DataModel(DynamicObject dataEntity) {
            this.dataEntity = dataEntity;
        }

        @Override
        public DynamicObject getDataEntity() {
            return dataEntity;
        }

        @Override
        public DynamicObject getDataEntity(boolean includeEntry) {
            return dataEntity;
        }

        @Override
        public DynamicObjectCollection getEntryEntity(String entryKey) {
            return dataEntity.getDynamicObjectCollection(entryKey);
        }

        @Override
        public void setValue(String key, Object value) {
            dataEntity.set(key, value);
        }

        @Override
        public void setValue(String key, Object value, int rowIndex, int parentRowIndex) {
            for (Object entry : dataEntity.getValues().values()) {
                if (entry instanceof DynamicObjectCollection && parentRowIndex < ((DynamicObjectCollection) entry).size()) {
                    DynamicObject parentRow = ((DynamicObjectCollection) entry).get(parentRowIndex);
                    for (Object subEntry : parentRow.getValues().values()) {
                        if (subEntry instanceof DynamicObjectCollection && holds((DynamicObjectCollection) subEntry, key)) {
                            ((DynamicObjectCollection) subEntry).get(rowIndex).set(key, value);
                            return;
                        }
                    }
                }
            }
            throw new IllegalArgumentException("no sub-entry field " + key);
        }

        private static boolean holds(DynamicObjectCollection rows, String key) {
            return rows.getDynamicObjectType().getProperties().get(key) != null
                || rows.stream().anyMatch(row -> row.getValues().containsKey(key));
        }
    }
}
