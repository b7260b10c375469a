/*
 * Keeps a short, most-recent-first history of five-string records in the shared static list
 * PrefKeys.entryList and mirrors it as JSON under the preference key foot_info. loadFootprints
 * refills the list from storage, the two add methods update the list and write all of it back, and
 * the two dialog methods empty it and save the empty list. Every method works on that one static
 * list, so loadFootprints has to run before the first add, or the saved history is overwritten by
 * whatever the list held.
 */
package app.util;

import util.AppUtils;
import android.content.Context;
import android.view.View;

import app.config2.PrefKeys;
import app.dialog.ConfirmDialog;
import app.dialog.ConfirmDialog2021;
import app.model.FiveSlotRecord;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

public class FootprintManager implements Serializable {

    /**
     * Offers to clear only when there is history. On confirm, the list is emptied and its JSON (an
     * empty array) is saved, so the next loadFootprints also yields nothing.
     */
    public static void showClearFootprintDialog(final Context ctx) {
        if(AppUtils.isListNotEmpty(PrefKeys.entryList)) {
            final ConfirmDialog dialog = new ConfirmDialog(ctx);
            dialog.setMessage("是否清空足迹？清空后无法恢复");
            dialog.setNegativeButton("取消").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton("确定").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    PrefKeys.entryList.clear();
                    String data = new Gson().toJson(PrefKeys.entryList);
                    final PrefsStore prefsStore = new PrefsStore(ctx);
                    prefsStore.put("foot_info", data);
                    ToastUtil.show(ctx, "足迹清空成功");
                }
            });
        } else {
            ToastUtil.show(ctx, "未找到足迹无需清空");
        }
    }

    /**
     * Same clearing flow as showClearFootprintDialog, using the ConfirmDialog2021 layout with a
     * separate title and description.
     */
    public static void showClearFootprintConfirm(final Context ctx) {
        if(AppUtils.isListNotEmpty(PrefKeys.entryList)) {
            final ConfirmDialog2021 dialog = new ConfirmDialog2021(ctx);
            dialog.setMessage("确认清空足迹");
            dialog.setDescription("是否清空足迹？清空后无法恢复");
            dialog.setNegativeButton("取消并返回").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton("确认并继续").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    PrefKeys.entryList.clear();
                    String data = new Gson().toJson(PrefKeys.entryList);
                    final PrefsStore prefsStore = new PrefsStore(ctx);
                    prefsStore.put("foot_info", data);
                    ToastUtil.show(ctx, "足迹清空成功");
                }
            });
        } else {
            ToastUtil.show(ctx, "未找到足迹无需清空");
        }
    }

    /**
     * When the stored string is blank, the in-memory list is left as it is rather than reset.
     */
    public static void loadFootprints(Context context) {
        PrefsStore prefsStore = new PrefsStore(context);
        String data = prefsStore.get("foot_info");
        if(AppUtils.isNotBlank(data))
            PrefKeys.entryList = new Gson().fromJson(data, new TypeToken<List<FiveSlotRecord>>() {}.getType());
    }

    public static void addFootprint(Context context, String first, String second, String third, String fourth, String fifth) {

        // Only records that pass this filter are kept: fifth must not contain 全部 and fourth must
        // not be 0, unless second is 164, which bypasses both checks. For example, second 164 with
        // fourth 0 is recorded, and its fifth slot then takes third below. fourth and fifth are
        // dereferenced here, so they must not be null.
        if((fifth.indexOf("全部") == -1 && !fourth.equals("0")) || second.equals("164")) {

            if(AppUtils.isListNotEmpty(PrefKeys.entryList)) {
                for (int i = 0; i < PrefKeys.entryList.size(); i++) {
                    FiveSlotRecord record = PrefKeys.entryList.get(i);
                    String secondTmp = record.getSecond();
                    String fourthTmp = record.getFourth();
                    // An older record with the same second and fourth values is taken out, so the
                    // new record replaces it at the front instead of appearing twice.
                    if (secondTmp.equals(second) && fourthTmp.equals(fourth)) {
                        PrefKeys.entryList.remove(record);
                    }
                }

                // Keeps the history at three. With three entries left after de-duplication, index
                // 2 (the oldest) is dropped, and prepending the new record brings the count back
                // to three.
                if(PrefKeys.entryList.size() >= 3) {
                    PrefKeys.entryList.remove(2);
                }
            }

            FiveSlotRecord record = new FiveSlotRecord();
            record.setFirst(first);
            record.setSecond(second);
            record.setThird(third);
            record.setFourth(fourth);

            if (fourth.equals("0")) {
                record.setFifth(third);
            } else {
                record.setFifth(fifth);
            }

            // Index 0 holds the newest record, which keeps the list in most-recent-first order.
            // The whole list is re-serialized and saved after each change.
            PrefKeys.entryList.add(0, record);

            String data = new Gson().toJson(PrefKeys.entryList);
            final PrefsStore prefsStore = new PrefsStore(context);
            prefsStore.put("foot_info", data);

        }

    }

    /**
     * Same update as addFootprint, but with no filter, and a record counts as a duplicate only
     * when first, second and fourth all match.
     */
    public static void addFootprintDirect(Context context, String first, String second, String third, String fourth, String fifth) {

        if(AppUtils.isListNotEmpty(PrefKeys.entryList)) {
            for (int i = 0; i < PrefKeys.entryList.size(); i++) {
                FiveSlotRecord record = PrefKeys.entryList.get(i);
                String secondTmp = record.getSecond();
                String fourthTmp = record.getFourth();
                String firstTmp = record.getFirst();
                if (secondTmp.equals(second) && fourthTmp.equals(fourth) && firstTmp.equals(first)) {
                    PrefKeys.entryList.remove(record);
                }
            }

            if(PrefKeys.entryList.size() >= 3) {
                PrefKeys.entryList.remove(2);
            }
        }

        FiveSlotRecord record = new FiveSlotRecord();
        record.setFirst(first);
        record.setSecond(second);
        record.setThird(third);
        record.setFourth(fourth);

        if (fourth.equals("0")) {
            record.setFifth(third);
        } else {
            record.setFifth(fifth);
        }

        PrefKeys.entryList.add(0, record);

        String data = new Gson().toJson(PrefKeys.entryList);
        final PrefsStore prefsStore = new PrefsStore(context);
        prefsStore.put("foot_info", data);

    }



}
