/*
 * Keeps the evaluation page's state in two places: a list of content DTOs serialized under one
 * page-cache key, and the form model's content entry rows with their object and result
 * sub-entries. Each cache read deserializes a fresh list, so the plain update methods only change
 * a detached copy and return it. The updateCacheBy methods chain read, edit and put, which writes
 * the whole list back as one string. Other updateCacheBy methods edit the model rows directly and
 * then refresh the view. Comparison helpers build content-name maps of object id to name and
 * number pairs, used to find objects not yet in the model.
 */
package kd.hrmp.bes.business.domain.evalpreview;

import com.fasterxml.jackson.core.type.TypeReference;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.bes.business.domain.evalonline.EvalOnlineViewDateModelService;
import kd.hrmp.bes.common.constants.eval.EvalViewConstants;
import kd.hrmp.bes.common.dto.EvalOnlineDTO;
import kd.hrmp.bes.common.dto.EvalOnlineObjDTO;
import kd.hrmp.bes.common.enums.EvalOnlineStatusEnum;
import kd.hrmp.bes.common.utils.BesSerializationUtils;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 评价页面缓存服务
 */
public class EvalViewCacheService implements EvalViewConstants {

    /**
     * Shared stateless helper that loads all contents of the current task and single content rows
     * by id; the object-info and status readers below depend on it.
     */
    private static final EvalOnlineViewDateModelService EVAL_ONLINE_VIEW_GET_DTO_SERVICE = new EvalOnlineViewDateModelService();

    public EvalViewCacheService() {
    }

    /**
     * Linear search that returns the first DTO whose content id equals the argument, or null when
     * none does. Comparison uses Long.equals, so a null contentId never matches.
     */
    public EvalOnlineDTO getEvalOnlineDTO(List<EvalOnlineDTO> evalOnlineDTOList, Long contentId) {
        for(EvalOnlineDTO evalOnlineDTO : evalOnlineDTOList) {
            if(evalOnlineDTO.getContentId().equals(contentId)) {
                return evalOnlineDTO;
            }
        }
        return null;
    }

    /**
     * Same first-match linear search as getEvalOnlineDTO, applied to one content's object list and
     * keyed by object id; returns null when no object matches.
     */
    public EvalOnlineObjDTO getEvalOnlineObjDTO(EvalOnlineDTO evalOnlineDTO, Long objId) {
        for(EvalOnlineObjDTO evalOnlineObjDTO : evalOnlineDTO.getObjDTOList()) {
            if (evalOnlineObjDTO.getObjId().equals(objId)) {
                return evalOnlineObjDTO;
            }
        }
        return null;
    }

    /**
     * Replaces every entry with the same content id by the given DTO, and returns the list it
     * worked on. For example, [A(1), B(2)] updated with A'(1) becomes [B(2), A'(1)], so the
     * replaced entry always moves to the end.
     */
    public List<EvalOnlineDTO> updateEvalOnlineDTO(List<EvalOnlineDTO> evalOnlineDTOList, EvalOnlineDTO evalOnlineDTO){
        if (evalOnlineDTOList == null) {
            evalOnlineDTOList = new ArrayList<>(1);
        }
        // Content id 0 is treated as unset, so such a DTO is ignored and the list comes back
        // unchanged.
        if (evalOnlineDTO == null || evalOnlineDTO.getContentId().equals(0L)) {
            return evalOnlineDTOList;
        }
        // Iterating from the end lets remove(index) run without shifting indexes that have not
        // been visited yet; all duplicates with the id are dropped, not just the first.
        for (int index = evalOnlineDTOList.size() - 1; index >= 0; --index) {
            if (evalOnlineDTOList.get(index).getContentId().equals(evalOnlineDTO.getContentId())) {
                evalOnlineDTOList.remove(index);
            }
        }
        evalOnlineDTOList.add(evalOnlineDTO);
        return evalOnlineDTOList;
    }

    /**
     * Replaces or adds one object inside the content with the given id, then re-appends that
     * content at the end of the list. If no content matches, the list is returned with nothing
     * changed. A null object or an id of 0 is also ignored.
     */
    public List<EvalOnlineDTO> updateEvalOnlineObjDTO(List<EvalOnlineDTO> evalOnlineDTOList, EvalOnlineObjDTO evalOnlineObjDTO, Long contentId){
        if (evalOnlineDTOList == null) {
            evalOnlineDTOList = new ArrayList<>(1);
        }
        if (evalOnlineObjDTO == null || contentId.equals(0L) || evalOnlineObjDTO.getObjId().equals(0L)) {
            return evalOnlineDTOList;
        }
        EvalOnlineDTO evalOnlineDTO = null;
        // When duplicates exist, every matching content is removed, but only the one at the lowest
        // index survives, because it is assigned last in the backwards walk.
        for (int index = evalOnlineDTOList.size() - 1; index >= 0; --index) {
            if (evalOnlineDTOList.get(index).getContentId().equals(contentId)) {
                evalOnlineDTO = evalOnlineDTOList.get(index);
                evalOnlineDTOList.remove(index);
            }
        }
        if (evalOnlineDTO == null) {
            return evalOnlineDTOList;
        }
        List<EvalOnlineObjDTO> objDTOList = evalOnlineDTO.getObjDTOList();
        for (int index = objDTOList.size() - 1; index >= 0; --index) {
            if (objDTOList.get(index).getObjId().equals(evalOnlineObjDTO.getObjId())) {
                objDTOList.remove(index);
            }
        }
        // The new object always lands at the end of the object list, after any older entry with
        // the same id has been dropped.
        objDTOList.add(evalOnlineObjDTO);
        evalOnlineDTO.setObjDTOList(objDTOList);
        evalOnlineDTOList.add(evalOnlineDTO);
        return evalOnlineDTOList;
    }

    /**
     * Applies an added-or-removed object diff keyed by content name. Type "1" appends an object
     * for each map entry. Any other type removes objects whose ids appear in that content's map.
     * Contents not named in the map are left in place.
     */
    public List<EvalOnlineDTO> updateEvalOnlineObjDTOByObjChange(List<EvalOnlineDTO> evalOnlineDTOList, Map<String, Map<Long, Pair<String, String>>> objInfoByCompare,String type){
        if (evalOnlineDTOList == null) {
            evalOnlineDTOList = new ArrayList<>(1);
        }
        if (CollectionUtils.isEmpty(objInfoByCompare)) {
            return evalOnlineDTOList;
        }
        EvalOnlineDTO evalOnlineDTO = null;
        // Each processed content is removed and re-appended at the end. Because the index only
        // decreases, the re-appended element is never visited twice.
        for (int index = evalOnlineDTOList.size() - 1; index >= 0; --index) {
            String contentName = evalOnlineDTOList.get(index).getContentName();
            if(objInfoByCompare.get(contentName)==null){
                continue;
            }
            evalOnlineDTO=evalOnlineDTOList.get(index);
            evalOnlineDTOList.remove(index);
            if(evalOnlineDTO==null) {
                evalOnlineDTOList.add(evalOnlineDTO);
                continue;
            }
            List<EvalOnlineObjDTO> objDTOList = evalOnlineDTO.getObjDTOList();
            // Type "1" appends without checking for existing ids, so an id already in the list
            // ends up twice.
            if (HRStringUtils.equals(type,"1")){
                for(Map.Entry<Long, Pair<String, String>> objInfo : objInfoByCompare.get(contentName).entrySet()){
                    EvalOnlineObjDTO evalOnlineObjDTO=new EvalOnlineObjDTO(objInfo.getKey(),objInfo.getValue().getKey(),objInfo.getValue().getValue());
                    objDTOList.add(evalOnlineObjDTO);
                }
            } else{
                // Removal only checks that the id has a non-null entry in the map; the name and
                // number pair is not compared.
                for (int objIndex = objDTOList.size() - 1; objIndex >= 0; --objIndex) {
                    if(objInfoByCompare.get(contentName).get(objDTOList.get(objIndex).getObjId())!=null){
                        objDTOList.remove(objIndex);
                    }
                }
            }
            evalOnlineDTO.setObjDTOList(objDTOList);
            evalOnlineDTOList.add(evalOnlineDTO);
        }
        return evalOnlineDTOList;
    }

    /**
     * Sets the whole object list of one content. It reuses the existing DTO when the id is
     * present, otherwise it creates a new one from the id and name. An empty or null object list
     * returns the cache list unchanged, so this method cannot clear a content's objects.
     */
    public List<EvalOnlineDTO> updateEvalOnlineObjListDTO(List<EvalOnlineDTO> evalOnlineDTOList,
        List<EvalOnlineObjDTO> evalOnlineObjDTOList, Long contentId, String contentName) {
        if (evalOnlineDTOList == null) {
            evalOnlineDTOList = new ArrayList<>(1);
        }
        if (evalOnlineObjDTOList == null || evalOnlineObjDTOList.size() == 0 || contentId.equals(0L)) {
            return evalOnlineDTOList;
        }
        EvalOnlineDTO evalOnlineDTO = new EvalOnlineDTO(contentId, contentName);
        for (int index = evalOnlineDTOList.size() - 1; index >= 0; --index) {
            if (evalOnlineDTOList.get(index).getContentId().equals(contentId)) {
                evalOnlineDTO = evalOnlineDTOList.get(index);
                evalOnlineDTOList.remove(index);
            }
        }
        evalOnlineDTO.setObjDTOList(evalOnlineObjDTOList);
        evalOnlineDTOList.add(evalOnlineDTO);
        return evalOnlineDTOList;
    }

    /**
     * Serializes the entire list into the single "evalonlinedto" page-cache entry, so every write
     * replaces all contents at once.
     */
    public void putEvalOnlineDTOListPageCache(IFormView view, List<EvalOnlineDTO> evalOnlineDTOList) {
        String evalOnlineDTOListPageCache = BesSerializationUtils.serialize(evalOnlineDTOList);
        view.getPageCache().put("evalonlinedto", evalOnlineDTOListPageCache);
    }

    /**
     * Returns an empty list when the key is missing or empty. Otherwise it deserializes a new list
     * on every call, so edits to the result do not reach the cache until the list is put back.
     */
    public List<EvalOnlineDTO> getEvalOnlineDTOListPageCache(IFormView view) {
        List<EvalOnlineDTO> evalOnlineDTOList = new ArrayList<>(0);
        String pageCache = view.getPageCache().get("evalonlinedto");
        if (HRStringUtils.isNotEmpty(pageCache)) {
            evalOnlineDTOList = BesSerializationUtils.deserialize(pageCache, new TypeReference<List<EvalOnlineDTO>>() {
            });
        }
        return evalOnlineDTOList;
    }

    /**
     * Returns the object list of the first content with this id, taken from a freshly deserialized
     * copy. If no content matches, it returns an empty list.
     */
    public List<EvalOnlineObjDTO> getEvalOnlineObjListDTOPageCache(IFormView view, Long contentId) {
        List<EvalOnlineObjDTO> evalOnlineObjDTOList = new ArrayList<>(0);
        List<EvalOnlineDTO> evalOnlineDTOList = this.getEvalOnlineDTOListPageCache(view);
        for (EvalOnlineDTO evalOnlineDTO : evalOnlineDTOList) {
            if (evalOnlineDTO.getContentId().equals(contentId)) {
                return evalOnlineDTO.getObjDTOList();
            }
        }
        return evalOnlineObjDTOList;
    }

    /**
     * Name-keyed variant of the lookup above; the content name is compared with
     * HRStringUtils.equals.
     */
    public List<EvalOnlineObjDTO> getEvalOnlineObjListDTOPageCache(IFormView view, String contentName) {
        List<EvalOnlineObjDTO> evalOnlineObjDTOList = new ArrayList<>(0);
        List<EvalOnlineDTO> evalOnlineDTOList = this.getEvalOnlineDTOListPageCache(view);
        for (EvalOnlineDTO evalOnlineDTO :evalOnlineDTOList) {
            if (HRStringUtils.equals(evalOnlineDTO.getContentName(),contentName)) {
                return evalOnlineDTO.getObjDTOList();
            }
        }
        return evalOnlineObjDTOList;
    }

    /**
     * Reads the whole cache and returns the matching object from that copy, or null. Setting
     * fields on the result has no effect on the cache by itself.
     */
    public EvalOnlineObjDTO getEvalOnlineObjDTOPageCache(IFormView view, Long contentId, Long objId) {
        List<EvalOnlineObjDTO> evalOnlineObjDTOList = this.getEvalOnlineObjListDTOPageCache(view, contentId);
        for (EvalOnlineObjDTO evalOnlineObjDTO : evalOnlineObjDTOList) {
            if (evalOnlineObjDTO.getObjId().equals(objId)) {
                return evalOnlineObjDTO;
            }
        }
        return null;
    }

    /**
     * Same as the id-keyed lookup, but the content is located by name first.
     */
    public EvalOnlineObjDTO getEvalOnlineObjDTOPageCache(IFormView view, String contentName, Long objId) {
        List<EvalOnlineObjDTO> evalOnlineObjDTOList = this.getEvalOnlineObjListDTOPageCache(view, contentName);
        for (EvalOnlineObjDTO evalOnlineObjDTO : evalOnlineObjDTOList) {
            if (evalOnlineObjDTO.getObjId().equals(objId)) {
                return evalOnlineObjDTO;
            }
        }
        return null;
    }

    /**
     * Syncs one content's cached objects with a map of object id to status. Objects missing from
     * the map are dropped, and matched objects take the map's status. Map ids not yet cached are
     * appended as new objects. An empty map returns the cached list untouched. The result is
     * detached; updateCacheByEvalSubStatusMap writes it back.
     */
    public List<EvalOnlineObjDTO> updateObjStatusByEvalSubStatusMap(IFormView view, Map<Long, String> evalSubStatusMap,
        Long contentId) {
        List<EvalOnlineObjDTO> evalOnlineObjListDTOPageCache = this.getEvalOnlineObjListDTOPageCache(view, contentId);
        if (CollectionUtils.isEmpty(evalSubStatusMap)) {
            return evalOnlineObjListDTOPageCache;
        }
        // Works on a copy so that removing matched ids, which leaves only the new ones, does not
        // change the caller's map.
        Map<Long, String> tempEvalSubStatusMap = new HashMap<>(evalSubStatusMap.size());
        tempEvalSubStatusMap.putAll(evalSubStatusMap);
        for (int index = evalOnlineObjListDTOPageCache.size() - 1; index >= 0; index--) {
            EvalOnlineObjDTO evalOnlineObjDTO = evalOnlineObjListDTOPageCache.get(index);
            if (tempEvalSubStatusMap.get(evalOnlineObjDTO.getObjId()) != null) {
                evalOnlineObjDTO.setObjStatus(tempEvalSubStatusMap.get(evalOnlineObjDTO.getObjId()));
                tempEvalSubStatusMap.remove(evalOnlineObjDTO.getObjId());
            }else{
                //清除已删除
                evalOnlineObjListDTOPageCache.remove(index);
            }
        }
        // Whatever is left in the copy had no cached object. For example, map {1:a, 2:b} against
        // cached [1, 3] yields [1(a), 2(b)].
        for (Map.Entry<Long, String> evalStatus : tempEvalSubStatusMap.entrySet()) {
            EvalOnlineObjDTO evalOnlineObjDTO = new EvalOnlineObjDTO(
                evalStatus.getKey(), evalStatus.getValue());
            evalOnlineObjListDTOPageCache.add(evalOnlineObjDTO);
        }
        return evalOnlineObjListDTOPageCache;
    }

    /**
     * Syncs the content list with a map of content id to pair. Contents absent from the map are
     * removed, existing ones take the pair's right value as status, and unknown ids are appended.
     * New entries are built from both pair values. An empty map returns the cache as read.
     */
    public List<EvalOnlineDTO> updateStatusByEvalStatusMap(IFormView view,
        Map<Long, Pair<String, String>> evalStatusMap) {
        List<EvalOnlineDTO> evalOnlineDTOListPageCache = this.getEvalOnlineDTOListPageCache(view);
        if (CollectionUtils.isEmpty(evalStatusMap)) {
            return evalOnlineDTOListPageCache;
        }
        // Copied for the same reason as in updateObjStatusByEvalSubStatusMap: matched ids are
        // removed, and the rest are the contents to add.
        Map<Long, Pair<String, String>> tempEvalStatusMap = new HashMap<>(evalStatusMap.size());
        tempEvalStatusMap.putAll(evalStatusMap);
        for (int index = evalOnlineDTOListPageCache.size() - 1; index >= 0; index--) {
            EvalOnlineDTO evalOnlineDTO = evalOnlineDTOListPageCache.get(index);
            if (tempEvalStatusMap.get(evalOnlineDTO.getContentId()) != null) {
                evalOnlineDTO.setContentStatus(tempEvalStatusMap.get(evalOnlineDTO.getContentId()).getValue());
                tempEvalStatusMap.remove(evalOnlineDTO.getContentId());
            }else{
                evalOnlineDTOListPageCache.remove(index);
            }
        }
        for (Map.Entry<Long, Pair<String, String>> tempEvalMap: tempEvalStatusMap.entrySet() ) {
            EvalOnlineDTO evalOnlineDTO = new EvalOnlineDTO(tempEvalMap.getKey(),tempEvalStatusMap.get(tempEvalMap.getKey()).getKey(),tempEvalStatusMap.get(tempEvalMap.getKey()).getValue());
            evalOnlineDTOListPageCache.add(evalOnlineDTO);
        }
        return evalOnlineDTOListPageCache;
    }

    /**
     * Sets the status on every cached content with this id. The edited list is returned but not
     * written back.
     */
    public List<EvalOnlineDTO> updateStatusByContentStatus(IFormView view, Long contentId, String contentStatus) {
        List<EvalOnlineDTO> evalOnlineDTOListPageCache = this.getEvalOnlineDTOListPageCache(view);
        for (int index = evalOnlineDTOListPageCache.size() - 1; index >= 0; --index) {
            EvalOnlineDTO evalOnlineDTO = evalOnlineDTOListPageCache.get(index);
            if (evalOnlineDTO.getContentId().equals(contentId)) {
                evalOnlineDTO.setContentStatus(contentStatus);
            }
        }
        return evalOnlineDTOListPageCache;
    }

    /**
     * Sets the must-fill info on every content with this id in a detached copy; the caller must
     * put the list to keep it.
     */
    public List<EvalOnlineDTO> updateMustFillInfoByMust(IFormView view, Long contentId, String mustFillInfo) {
        List<EvalOnlineDTO> evalOnlineDTOListPageCache = this.getEvalOnlineDTOListPageCache(view);
        for (int index = evalOnlineDTOListPageCache.size() - 1; index >= 0; --index) {
            EvalOnlineDTO evalOnlineDTO = evalOnlineDTOListPageCache.get(index);
            if (evalOnlineDTO.getContentId().equals(contentId)) {
                evalOnlineDTO.setMustFillInfo(mustFillInfo);
            }
        }
        return evalOnlineDTOListPageCache;
    }

    /**
     * Name-keyed variant of the status update. It calls equals on each cached content name, so
     * every cached entry needs a non-null name.
     */
    public List<EvalOnlineDTO> updateStatusByContentStatus(IFormView view,String contentName ,String contentStatus) {
        List<EvalOnlineDTO> evalOnlineDTOListPageCache = this.getEvalOnlineDTOListPageCache(view);
        for (int index = evalOnlineDTOListPageCache.size() - 1; index >= 0; --index) {
            EvalOnlineDTO evalOnlineDTO = evalOnlineDTOListPageCache.get(index);
            if (evalOnlineDTO.getContentName().equals(contentName)) {
                evalOnlineDTO.setContentStatus(contentStatus);
            }
        }
        return evalOnlineDTOListPageCache;
    }

    /**
     * Keeps only cached contents whose id appears in the task's content rows, then appends rows
     * not yet cached, using their id and contentname. Null or empty input returns a new empty
     * list. When written back, that empty list clears the cached contents.
     */
    public List<EvalOnlineDTO> updateEvalOnlineDTOListByContentTask(IFormView view,
        List<DynamicObject> contentByTask) {
        List<EvalOnlineDTO> evalOnlineDTOListPageCache = this.getEvalOnlineDTOListPageCache(view);
        if (contentByTask == null || contentByTask.size() == 0){
            return new ArrayList<>(0);
        }
        // With duplicate ids, the later row's contentname wins.
        Map<Long, String> tempEvalMap = new HashMap<>(contentByTask.size());
        for (DynamicObject content: contentByTask) {
            tempEvalMap.put(content.getLong("id"), content.getString("contentname"));
        }
        for (int index = evalOnlineDTOListPageCache.size() - 1; index >= 0; index--) {
            EvalOnlineDTO evalOnlineDTO = evalOnlineDTOListPageCache.get(index);
            if (tempEvalMap.get(evalOnlineDTO.getContentId()) == null) {
                evalOnlineDTOListPageCache.remove(index);
            }else{
                tempEvalMap.remove(evalOnlineDTO.getContentId());
            }
        }
        for (Map.Entry<Long, String> tempEval: tempEvalMap.entrySet() ) {
            EvalOnlineDTO evalOnlineDTO = new EvalOnlineDTO(tempEval.getKey(),tempEval.getValue());
            evalOnlineDTOListPageCache.add(evalOnlineDTO);
        }
        return evalOnlineDTOListPageCache;
    }

    /**
     * Sets the status on the object found in a fresh cache copy and returns it, or null when it is
     * missing. Nothing is written back here.
     */
    public EvalOnlineObjDTO updateStatusByObjStatus(IFormView view, Long contentId, Long objId, String objStatus) {
        EvalOnlineObjDTO evalOnlineObjDTOPageCache = this.getEvalOnlineObjDTOPageCache(view, contentId, objId);
        if (evalOnlineObjDTOPageCache != null) {
            evalOnlineObjDTOPageCache.setObjStatus(objStatus);
            return evalOnlineObjDTOPageCache;
        }
        return null;
    }

    /**
     * Score counterpart of updateStatusByObjStatus. updateCacheByObjScore passes the returned
     * object to updateEvalOnlineObjDTO so the change is persisted.
     */
    public EvalOnlineObjDTO updateStatusByObjScore(IFormView view, Long contentId, Long objId, BigDecimal objScore) {
        EvalOnlineObjDTO evalOnlineObjDTOPageCache = this.getEvalOnlineObjDTOPageCache(view, contentId, objId);
        if (evalOnlineObjDTOPageCache != null) {
            evalOnlineObjDTOPageCache.setObjScore(objScore);
            return evalOnlineObjDTOPageCache;
        }
        return null;
    }

    /**
     * Syncs one content's cached objects with the given rows. Type "20" reads orgname and
     * orgnumber, and any other type reads pername and pernumber. Cached objects with no row are
     * removed, and rows with no cached object are appended.
     */
    public List<EvalOnlineObjDTO> updateObjInfoByEvalObjList(IFormView view, List<DynamicObject> evalObjList,
        String evalObjType, Long contentId) {
        List<EvalOnlineObjDTO> evalOnlineObjListDTOPageCache = this.getEvalOnlineObjListDTOPageCache(view, contentId);
        // Copied so matched rows can be removed, leaving only the new objects; the caller's list
        // is not modified.
        List<DynamicObject> tempEvalObjList = new ArrayList<>(evalObjList.size());
        tempEvalObjList.addAll(evalObjList);
        for (int index = evalOnlineObjListDTOPageCache.size() - 1; index >= 0; --index) {
            EvalOnlineObjDTO evalOnlineObjDTO = evalOnlineObjListDTOPageCache.get(index);
            boolean flag = false;
            // The inner loop does not stop at the first match, so duplicate rows with the same id
            // are all consumed and the last one scanned sets the name.
            for (int objIndex = tempEvalObjList.size() - 1; objIndex >= 0; objIndex--) {
                DynamicObject evalObj = tempEvalObjList.get(objIndex);
                if (evalOnlineObjDTO.getObjId().equals(evalObj.getLong("id"))) {
                    flag = true;
                    if (HRStringUtils.equals(evalObjType, "20")) {
                        evalOnlineObjDTO.setObjName(evalObj.getString("orgname"));
                        evalOnlineObjDTO.setObjNumber(evalObj.getString("orgnumber"));
                    } else {
                        evalOnlineObjDTO.setObjName(evalObj.getString("pername"));
                        evalOnlineObjDTO.setObjNumber(evalObj.getString("pernumber"));
                    }
                    tempEvalObjList.remove(objIndex);
                }
            }
            if (!flag){
                evalOnlineObjListDTOPageCache.remove(index);
            }
        }
        // Rows left over had no cached object and become new entries, in the order given.
        for (DynamicObject evalObj : tempEvalObjList) {
            String objName;
            String objNumber;
            if (HRStringUtils.equals(evalObjType, "20")) {
                objName = evalObj.getString("orgname");
                objNumber = evalObj.getString("orgnumber");
            }else{
                objName = evalObj.getString("pername");
                objNumber = evalObj.getString("pernumber");
            }
            EvalOnlineObjDTO evalOnlineObjDTO = new EvalOnlineObjDTO(
                evalObj.getLong("id"), objName, objNumber);
            evalOnlineObjListDTOPageCache.add(evalOnlineObjDTO);
        }
        return evalOnlineObjListDTOPageCache;
    }

    /**
     * The order matters. The object list is rebuilt first from one cache read, then a second read
     * supplies the full content list into which it is set. If the rebuilt list is empty,
     * updateEvalOnlineObjListDTO returns the list unchanged, so the content keeps its old objects.
     */
    public void updateCacheByEvalSubStatusMap(IFormView view, Map<Long, String> evalSubStatusMap, Long contentId,String contentName) {
        List<EvalOnlineObjDTO> evalOnlineObjDTOList = this.updateObjStatusByEvalSubStatusMap(view, evalSubStatusMap,contentId);
        List<EvalOnlineDTO> evalOnlineDTOListPageCache = this.getEvalOnlineDTOListPageCache(view);
        List<EvalOnlineDTO> evalOnlineDTOList = this.updateEvalOnlineObjListDTO(evalOnlineDTOListPageCache,evalOnlineObjDTOList,contentId,contentName);
        this.putEvalOnlineDTOListPageCache(view, evalOnlineDTOList);
    }

    /**
     * Applies updateStatusByEvalStatusMap to the cache and stores the result.
     */
    public void updateCacheByEvalStatusMap(IFormView view, Map<Long, Pair<String, String>> evalStatusMap) {
        List<EvalOnlineDTO> evalOnlineDTOList = this.updateStatusByEvalStatusMap(view, evalStatusMap);
        this.putEvalOnlineDTOListPageCache(view, evalOnlineDTOList);
    }

    /**
     * Works on the model, not the page cache. It sets the content row's status, and also sets each
     * object sub-entry whose status is empty or still TOEVAL; other statuses are kept.
     */
    public void updateCacheByContentStatus(IFormView view, Long contentId, String contentStatus) {
        DynamicObjectCollection evalContentDy = view.getModel().getDataEntity(true).getDynamicObjectCollection("contententryentity");
        for(DynamicObject contentDo : evalContentDy){
            // getLong yields a primitive, so contentId is unboxed and must not be null.
            if(contentDo.getLong("contentid") == contentId){
                contentDo.set("contentstatus", contentStatus);
                DynamicObjectCollection objsubentryentity = contentDo.getDynamicObjectCollection("objsubentryentity");
                for (DynamicObject objsubentryentityDO : objsubentryentity){
                    if(HRStringUtils.isEmpty(objsubentryentityDO.getString("evalstatus")) || HRStringUtils.equals(objsubentryentityDO.getString("evalstatus"), EvalOnlineStatusEnum.TOEVAL.getCode())){
                        objsubentryentityDO.set("evalstatus", contentStatus);
                    }
                }
            }
        }
        // Writing the collection back and calling updateView refreshes the displayed entry after
        // the in-place edits.
        view.getModel().setValue("contententryentity", evalContentDy);
        view.updateView("contententryentity");
    }

    /**
     * Sets mustfillinfo on matching content rows and writes the entry back. Unlike the status
     * updates, it does not call updateView.
     */
    public void updateCacheByMustFillInfo(IFormView view, Long contentId, String mustFillInfo) {
        DynamicObjectCollection evalContentDy = view.getModel().getDataEntity(true).getDynamicObjectCollection("contententryentity");
        evalContentDy.forEach(contentDo -> {
            if (contentDo.getLong("contentid") == contentId) {
                contentDo.set("mustfillinfo", mustFillInfo);
            }
        });
        view.getModel().setValue("contententryentity", evalContentDy);
    }


    /**
     * Name-keyed variant of the id-keyed one: it sets each object sub-entry whose status is empty or
     * still TOEVAL; other statuses are kept.
     */
    public void updateCacheByContentStatus(IFormView view,String contentName,String contentStatus) {
        DynamicObjectCollection evalContentDy = view.getModel().getDataEntity(true).getDynamicObjectCollection("contententryentity");
        for(DynamicObject contentDo : evalContentDy){
            if(contentDo.getString("contentname").equals(contentName)){
                contentDo.set("contentstatus", contentStatus);
                DynamicObjectCollection objsubentryentity = contentDo.getDynamicObjectCollection("objsubentryentity");
                for (DynamicObject objsubentryentityDO : objsubentryentity){
                    if(HRStringUtils.isEmpty(objsubentryentityDO.getString("evalstatus")) || HRStringUtils.equals(objsubentryentityDO.getString("evalstatus"), EvalOnlineStatusEnum.TOEVAL.getCode())){
                        objsubentryentityDO.set("evalstatus", contentStatus);
                    }
                }
            }
        }
        view.getModel().setValue("contententryentity", evalContentDy);
        view.updateView("contententryentity");
    }

    /**
     * Rebuilds the cached content list from the task's content rows and stores it, which can
     * replace the cache with an empty list.
     */
    public void updateCacheByContentTask(IFormView view, List<DynamicObject> contentByTask) {
        List<EvalOnlineDTO> evalOnlineDTOList = this.updateEvalOnlineDTOListByContentTask(view, contentByTask);
        this.putEvalOnlineDTOListPageCache(view, evalOnlineDTOList);
    }

    /**
     * Sets the status of the matching object sub-entries in every content row with this id, then
     * writes the entry back and refreshes it.
     */
    public void updateCacheByObjStatus(IFormView view, Long contentId, String objStatus, Long objId) {
        DynamicObjectCollection evalContentDy = view.getModel().getDataEntity(true).getDynamicObjectCollection("contententryentity");
        for(DynamicObject contentDo : evalContentDy){
            if(contentDo.getLong("contentid") == contentId){
                DynamicObjectCollection objsubentryentity = contentDo.getDynamicObjectCollection("objsubentryentity");
                for (DynamicObject objsubentryentityDO : objsubentryentity) {
                    if (objsubentryentityDO.getLong("evalobjid") == objId) {
                        objsubentryentityDO.set("evalstatus", objStatus);
                    }
                }
            }
        }
        view.getModel().setValue("contententryentity", evalContentDy);
        view.updateView("contententryentity");
    }

    /**
     * Resets one object in one content through indexed setValue calls. It sets the status, sets
     * the score to zero or clears it, and clears the answer fields of that object's result rows.
     * Score zero gets scoreAccuracy decimal places, so an accuracy of 2 stores 0.00.
     */
    public void updateCacheByObjStatusAndScoreForWaiver(IFormView view, Long contentId, String objStatus, Long objId,boolean isScore,int scoreAccuracy) {
        DynamicObjectCollection contentEntry = view.getModel().getEntryEntity("contententryentity");
        // Maps content id to row index for the (field, value, row, parent row) form of setValue.
        // Collectors.toMap throws if two rows share a content id.
        Map<Long, Integer> contentIdToSeq = IntStream.range(0, contentEntry.size()).boxed()
                .collect(Collectors.toMap(index -> contentEntry.get(index).getLong("contentid"), index -> index));
        Integer contentSeq = contentIdToSeq.get(contentId);
        // findFirst().get() requires a content row with this id; if none exists it throws instead
        // of returning.
        DynamicObjectCollection objSubEntry =view.getModel().getEntryEntity("contententryentity").stream().filter(content -> Objects.equals(content.getLong("contentid"), contentId))
                .findFirst().get().getDynamicObjectCollection("objsubentryentity");
        Map<Long, Integer> evalObjIdToSeq = IntStream.range(0, objSubEntry.size()).boxed()
                .collect(Collectors.toMap(index -> objSubEntry.get(index).getLong("evalobjid"), index -> index));
        Integer objSeq = evalObjIdToSeq.get(objId);
        // objSeq is the index within this content's object sub-entry, and contentSeq is the parent
        // content row.
        view.getModel().setValue("evalstatus",objStatus , objSeq, contentSeq);
        if(isScore){
            view.getModel().setValue("score",BigDecimal.ZERO.setScale(scoreAccuracy), objSeq, contentSeq);
        }else{
            view.getModel().setValue("score",null, objSeq, contentSeq);
        }

        DynamicObjectCollection resultSubEntry =view.getModel().getEntryEntity("contententryentity").stream().filter(content -> Objects.equals(content.getLong("contentid"), contentId))
                .findFirst().get().getDynamicObjectCollection("resultsubentryentity");
        // Result rows are addressed by unicode. As with the maps above, duplicate unicode values
        // make toMap throw.
        Map<String, Integer> unicodeToSeq = IntStream.range(0, resultSubEntry.size()).boxed()
                .collect(Collectors.toMap(index -> resultSubEntry.get(index).getString("unicode"),  index -> index));
        // The match is a text prefix on the object id's decimal form, so a row counts as this
        // object's when its unicode starts with those digits.
        resultSubEntry.stream().filter(result -> result.getString("unicode").startsWith(String.valueOf(objId))).forEach(resultDO -> {
            Integer seq = unicodeToSeq.get(resultDO.getString("unicode"));
            view.getModel().setValue("singlechoice",null , seq, contentSeq);
            view.getModel().setValue("multiplechoice",null , seq, contentSeq);
            view.getModel().setValue("numerical",null , seq, contentSeq);
            view.getModel().setValue("reason",null , seq, contentSeq);
            view.getModel().setValue("shortanswer",null , seq, contentSeq);
        });
        // Both sub-entries are refreshed because both the object and result rows were changed.
        view.updateView("objsubentryentity");
        view.updateView("resultsubentryentity");
    }

    /**
     * Reads the cache, applies the object diff for the given type, and stores the result.
     */
    public void updateCacheByObjChange(IFormView view,Map<String, Map<Long, Pair<String, String>>> objInfoByCompare,String type) {
        List<EvalOnlineDTO> evalOnlineDTOListPageCache = this.getEvalOnlineDTOListPageCache(view);
        List<EvalOnlineDTO> evalOnlineDTOList= this.updateEvalOnlineObjDTOByObjChange(evalOnlineDTOListPageCache,objInfoByCompare,type);
        this.putEvalOnlineDTOListPageCache(view, evalOnlineDTOList);
    }

    /**
     * When the object is not cached, updateStatusByObjScore returns null and
     * updateEvalOnlineObjDTO returns the list unchanged, so the put rewrites the same content.
     */
    public void updateCacheByObjScore(IFormView view, Long contentId, BigDecimal objScore, Long objId) {
        EvalOnlineObjDTO evalOnlineObjDTO = this.updateStatusByObjScore(view, contentId, objId, objScore);
        List<EvalOnlineDTO> evalOnlineDTOListPageCache = this.getEvalOnlineDTOListPageCache(view);
        List<EvalOnlineDTO> evalOnlineDTOList = this.updateEvalOnlineObjDTO(evalOnlineDTOListPageCache, evalOnlineObjDTO,
            contentId);
        this.putEvalOnlineDTOListPageCache(view, evalOnlineDTOList);
    }

    /**
     * Trims each matching content's object sub-entry to ids present in evalObjList. Rows for new
     * ids are not added here, and the view is not refreshed.
     */
    public void updateCacheByObjInfo(IFormView view, List<DynamicObject> evalObjList, String evalObjType,
        Long contentId,String contentName) {
        // Collected into a List, so each contains check is a linear scan.
        List<Long> objIds = evalObjList.stream().map(obj -> obj.getLong("id")).collect(Collectors.toList());
        DynamicObjectCollection evalContentDy = view.getModel().getDataEntity(true).getDynamicObjectCollection("contententryentity");
        for(DynamicObject contentDo : evalContentDy) {
            if (contentDo.getLong("contentid") == contentId) {
                DynamicObjectCollection objsubentryentity = contentDo.getDynamicObjectCollection("objsubentryentity");
                DynamicObjectCollection newobjsubentryentity = new DynamicObjectCollection();
                for (DynamicObject objDo: objsubentryentity){
                    Long objId = objDo.getLong("evalobjid");
                    if(objIds.contains(objId)){
                        newobjsubentryentity.add(objDo);
                    }
                }
                // Clear-then-add keeps the same collection instance owned by the content row and
                // filters it in place, preserving the original order.
                objsubentryentity.clear();
                objsubentryentity.addAll(newobjsubentryentity);
            }
        }

        view.getModel().setValue("contententryentity", evalContentDy);


    }

    /**
     * Returns the objects in objInfo that the model does not hold yet, grouped by content name;
     * see funcCompareObjInfo.
     */
    public Map<String, Map<Long, Pair<String, String>>> getObjInfoByCompare(IFormView view, Map<String, Map<Long, Pair<String, String>>> objInfo){
        Map<String, Map<Long, Pair<String, String>>> objInfoByCache = this.getObjInfoByCache(view);
        return funcCompareObjInfo(objInfoByCache,objInfo);
    }

    /**
     * Returns the object map of one content, or an empty map when that content name is unknown.
     */
    public Map<Long, Pair<String, String>>  getObjInfoCacheByContent(IFormView view, String contentName){
        Map<String, Map<Long, Pair<String, String>>> objInfoByCache = this.getObjInfoByCache(view);
        if (objInfoByCache == null || objInfoByCache.get(contentName) == null){
            return new HashMap<>(0);
        }
        return objInfoByCache.get(contentName);
    }

    /**
     * Status-filtered variant: only objects whose sub-entry status matches status are returned.
     */
    public Map<Long, Pair<String, String>>  getObjInfoCacheByContent(IFormView view, String contentName, String status){
        Map<String, Map<Long, Pair<String, String>>> objInfoByCache = this.getObjInfoByCache(view,status);
        if (objInfoByCache == null || objInfoByCache.get(contentName) == null){
            return new HashMap<>(0);
        }
        return objInfoByCache.get(contentName);
    }

    /**
     * Builds content name to (object id to name and number pair) for every task content. Type "10"
     * reads the person sub-entry, type "20" reads the org sub-entry, and any other type yields an
     * empty map. LinkedHashMap keeps sub-entry order.
     */
    public Map<String, Map<Long, Pair<String, String>>> getObjInfoByCache(IFormView view){
        Map<String, Map<Long, Pair<String, String>>> objInfoMap = new HashMap<>(16);
        List<DynamicObject> evalAllContent = EVAL_ONLINE_VIEW_GET_DTO_SERVICE.getEvalAllContentByTask(view);
        for (DynamicObject evalContent : evalAllContent) {
            String evaledObjType = evalContent.getString("evaledobjtype");
            String contentName = evalContent.getString("contentname");
            Map<Long, Pair<String, String>> objInfo = new LinkedHashMap<>(16);
            if (HRStringUtils.equals(evaledObjType, "10")) {
                DynamicObjectCollection objsubentryEntity = evalContent.getDynamicObjectCollection("objinfopersubentry");
                for (DynamicObject objsubentry : objsubentryEntity) {
                    objInfo.put(objsubentry.getLong("id"), Pair.of(objsubentry.getString("pername"), objsubentry.getString("pernumber")));
                }
            }
            if (HRStringUtils.equals(evaledObjType, "20")) {
                DynamicObjectCollection objsubentryEntity = evalContent.getDynamicObjectCollection("objinfoorgsubentry");
                for (DynamicObject objsubentry : objsubentryEntity) {
                    objInfo.put(objsubentry.getLong("id"),Pair.of(objsubentry.getString("orgname"), objsubentry.getString("orgnumber")));
                }
            }
            // If two contents share a name, the later one replaces the earlier in the result.
            objInfoMap.put(contentName,objInfo);
        }
        return objInfoMap;
    }

    /**
     * Maps content id to must-fill info from the model rows. Collectors.toMap throws on duplicate
     * content ids or a null mustfillinfo value.
     */
    public Map<Long, String> getMustFillByCache(IFormView view){
        DynamicObjectCollection evalContentEntity = view.getModel().getDataEntity(true).getDynamicObjectCollection("contententryentity");
        return evalContentEntity.stream().collect(Collectors.toMap(evalContent -> evalContent.getLong("contentid"), evalContent -> evalContent.getString("mustfillinfo")));
    }

    /**
     * Same build as getObjInfoByCache, but it keeps only objects whose evalstatus in the content
     * row matches status. The content row is fetched separately for each content.
     */
    public Map<String, Map<Long, Pair<String, String>>> getObjInfoByCache(IFormView view,String status){
        Map<String, Map<Long, Pair<String, String>>> objInfoMap = new HashMap<>(16);
        List<DynamicObject> evalAllContent = EVAL_ONLINE_VIEW_GET_DTO_SERVICE.getEvalAllContentByTask(view);
        for (DynamicObject evalContent : evalAllContent) {
            Long contentId = evalContent.getLong("id");
            DynamicObject contentDo = EVAL_ONLINE_VIEW_GET_DTO_SERVICE.getEvalContentDoById(view, contentId);
            DynamicObjectCollection objsubentryentity = contentDo.getDynamicObjectCollection("objsubentryentity");
            // Duplicate evalobjid values or a null evalstatus make this toMap call throw.
            Map<Long, String> objStatusMap = objsubentryentity.stream().collect(Collectors.toMap(objsubentry -> objsubentry.getLong("evalobjid"), objsubentry -> objsubentry.getString("evalstatus")));
            String evaledObjType = evalContent.getString("evaledobjtype");
            String contentName = evalContent.getString("contentname");
            Map<Long, Pair<String, String>> objInfo = new LinkedHashMap<>(16);
            if (HRStringUtils.equals(evaledObjType, "10")) {
                DynamicObjectCollection objsubentryEntity = evalContent.getDynamicObjectCollection("objinfopersubentry");
                for (DynamicObject objsubentry : objsubentryEntity) {
                    String evalStatus = objStatusMap.get(objsubentry.getLong("id"));
                    // Objects with no sub-entry row get a null status here before the comparison.
                    if (HRStringUtils.equals(evalStatus,status)) {
                        objInfo.put(objsubentry.getLong("id"), Pair.of(objsubentry.getString("pername"), objsubentry.getString("pernumber")));
                    }
                }
            }
            if (HRStringUtils.equals(evaledObjType, "20")) {
                DynamicObjectCollection objsubentryEntity = evalContent.getDynamicObjectCollection("objinfoorgsubentry");
                for (DynamicObject objsubentry : objsubentryEntity) {
                    String evalStatus = objStatusMap.get(objsubentry.getLong("id"));
                    if (HRStringUtils.equals(evalStatus,status)) {
                        objInfo.put(objsubentry.getLong("id"),Pair.of(objsubentry.getString("orgname"), objsubentry.getString("orgnumber")));
                    }
                }
            }
            objInfoMap.put(contentName,objInfo);
        }
        return objInfoMap;
    }

    /**
     * Diffs new object info against cached info by content name. A content not cached is copied
     * whole, and otherwise only ids missing from the cache are kept. Contents with no new ids are
     * left out. Example: cache {A:{1}}, new {A:{1,2}, B:{3}} gives {A:{2}, B:{3}}. Removed objects
     * are not reported.
     */
    public Map<String, Map<Long, Pair<String, String>>> funcCompareObjInfo(Map<String, Map<Long, Pair<String, String>>> objInfoCache,Map<String, Map<Long, Pair<String, String>>> objInfo){
        Map<String, Map<Long, Pair<String, String>>> comObjInfoMap = new HashMap<>(16);
        for(Map.Entry<String, Map<Long, Pair<String, String>>> objInfoMap : objInfo.entrySet()){
            Map<Long, Pair<String, String>> obj = objInfo.get(objInfoMap.getKey());
            if(objInfoCache.get(objInfoMap.getKey()) == null){
                comObjInfoMap.put(objInfoMap.getKey(),obj);
                continue;
            }
            Map<Long, Pair<String, String>> objCache = objInfoCache.get(objInfoMap.getKey());
            for (Map.Entry<Long, Pair<String, String>> objMap : obj.entrySet()) {
                if(objCache.get(objMap.getKey()) == null){
                    Map<Long, Pair<String, String>> comObj = comObjInfoMap.get(objInfoMap.getKey());
                    // The per-content map is created lazily on the first new id, so contents
                    // without additions never appear in the result.
                    if(comObj == null) comObj = new HashMap<>(1);
                    comObj.put(objMap.getKey(), obj.get(objMap.getKey()));
                    comObjInfoMap.put(objInfoMap.getKey(),comObj);
                }
            }
        }
        return comObjInfoMap;
    }

    /**
     * Builds content id to status from the model. In response mode "1", a content is mapped to
     * EVALED only when none of its objects is TOEVAL, and contents with pending objects are left
     * out. Other modes copy each row's contentstatus.
     */
    public Map<Long, String> getEvalOnlineDTOListStatus(IFormView view) {
        List<EvalOnlineDTO> evalOnlineDTOListPageCache = this.getEvalOnlineDTOListPageCache(view);
        Map<Long, String> evalOnlineStatusMap = new HashMap<>(evalOnlineDTOListPageCache.size());
        DynamicObject dataEntity = view.getModel().getDataEntity(true);
        DynamicObject evalTask = dataEntity.getDynamicObject("evaltask");
        String responseMode = evalTask.getString("responsemode");
        DynamicObjectCollection contentEntity = dataEntity.getDynamicObjectCollection("contententryentity");
        if ("1".equals(responseMode)) {
            for (DynamicObject evalContent : contentEntity) {
                long contentId = evalContent.getLong("contentid");
                DynamicObjectCollection objSubEntryEntity = evalContent.getDynamicObjectCollection(
                    "objsubentryentity");
                boolean isAllDone = true;
                for (DynamicObject subEntryObj : objSubEntryEntity) {
                    String evalStatus = subEntryObj.getString("evalstatus");
                    if (EvalOnlineStatusEnum.TOEVAL.getCode().equals(evalStatus)) {
                        isAllDone = false;
                        break;
                    }
                }
                // An empty object sub-entry also counts as all done, so such a content is marked
                // EVALED.
                if (isAllDone) {
                    evalOnlineStatusMap.put(contentId, EvalOnlineStatusEnum.EVALED.getCode());
                }
            }
        }else {
            for (DynamicObject evalContent : contentEntity) {
                evalOnlineStatusMap.put(evalContent.getLong("contentid"), evalContent.getString("contentstatus"));
            }
        }
        return evalOnlineStatusMap;
    }

    /**
     * Reads the content row's status directly; the row for contentId must exist.
     */
    public String getEvalOnlineDTOStatus(IFormView view, Long contentId) {
        return EVAL_ONLINE_VIEW_GET_DTO_SERVICE.getEvalContentDoById(view, contentId).getString("contentstatus");
    }

    /**
     * Returns the evalstatus of the first matching object sub-entry, or TOEVAL when the object has
     * no sub-entry.
     */
    public String getEvalOnlineObjDTOStatus(IFormView view, Long contentId, Long objId) {
        DynamicObject contentDo = EVAL_ONLINE_VIEW_GET_DTO_SERVICE.getEvalContentDoById(view, contentId);
        DynamicObjectCollection objEntryEntity = contentDo.getDynamicObjectCollection("objsubentryentity");
        for (DynamicObject objEntry : objEntryEntity) {
            if (objEntry.getLong("evalobjid") == objId){
                return objEntry.getString("evalstatus");
            }
        }
        return EvalOnlineStatusEnum.TOEVAL.getCode();
    }

    /**
     * Reads the score from the cached DTO and returns zero when the object is not cached.
     */
    public BigDecimal getEvalOnlineObjDTOScore(IFormView view, Long contentId, Long objId) {
        EvalOnlineObjDTO evalOnlineObjDTO = this.getEvalOnlineObjDTOPageCache(view, contentId,
            objId);
        if (evalOnlineObjDTO != null) {
            return evalOnlineObjDTO.getObjScore();
        }
        return new BigDecimal(0);
    }

    /**
     * Returns true when at least one status from getEvalOnlineDTOListStatus equals TOEVAL. In
     * response mode "1" that map holds only EVALED values, so the result is always false there.
     */
    public boolean funcJudgeSubmitAll(IFormView view,Long contentId) {
        Map<Long, String> evalOnlineDTOListStatus = this.getEvalOnlineDTOListStatus(view);
        int noFinishNum = 0;
        for (Map.Entry<Long, String> evalOnlineMap : evalOnlineDTOListStatus.entrySet()) {
            if (evalOnlineDTOListStatus.get(evalOnlineMap.getKey())
                .equals(EvalOnlineStatusEnum.TOEVAL.getCode())) {
                noFinishNum++;
            }
        }
        return noFinishNum >= 1;
    }

}
