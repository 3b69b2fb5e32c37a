/*
 * Binds the full-text view of one law. Row 0 is a header that setData builds from the law name, a
 * release or amendment date line and a foreword. Each later row is a chapter (ATYPE 0) or an
 * article (ATYPE 1) shown in its own layout, with the other two hidden. setData also records in
 * bLNDEFINE whether article numbers are shown bare, and later article rows read that flag, so row
 * 0 must be bound first.
 */
package tw.com.calmenix.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import tw.com.calmenix.andlawbankbigsixlaw.R;

/**
 * 自定義 SimpleCursorAdapter，以便自訂UI
 */
public class SimpleFlnameTabListallCursorAdapter extends SimpleCursorAdapter {

    /**
     * setData sets this to true when the header row's LNDEFINE is '*', and nothing here sets it
     * back to false. It starts false, so articles bound before the header use the 第 N 條 form.
     */
    private boolean bLNDEFINE = false;

    public SimpleFlnameTabListallCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to);
    }

    /**
     * 將自訂UI與來源結合
     */
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        String sTemp = "";

        //處理法規內容頁面內，上方法規名稱、最後修正日期、說明部份
        LinearLayout tabcontent_list1 = (LinearLayout) view.findViewById(R.id.Flname_tab_listall_list1);
        LinearLayout tabcontent_list2 = (LinearLayout) view.findViewById(R.id.Flname_tab_listall_list2);
        LinearLayout tabcontent_list3 = (LinearLayout) view.findViewById(R.id.Flname_tab_listall_list3);

        // Cursor position 0 is treated as the header row whatever its ATYPE.
        if (cursor.getPosition() == 0) {
            //set Data
            setData(view, context, cursor);
            tabcontent_list1.setVisibility(View.VISIBLE);
            tabcontent_list2.setVisibility(View.GONE);
            tabcontent_list3.setVisibility(View.GONE);
        } else {
            //如果ATYPE= 0代表是章；ATYPE = 1代表是條
            if (cursor.getString(cursor.getColumnIndex("ATYPE")).equals("0")) {
                sTemp = cursor.getString(cursor.getColumnIndex("FLDATA"));
                TextView tvFLDATA = (TextView) view.findViewById(R.id.Flname_tvFldata_Id);
                tvFLDATA.setText(sTemp);
                tabcontent_list1.setVisibility(View.GONE);
                tabcontent_list2.setVisibility(View.VISIBLE);
                tabcontent_list3.setVisibility(View.GONE);
            } else if (cursor.getString(cursor.getColumnIndex("ATYPE")).equals("1")) {
                //編列條號
                TextView tvFNO = (TextView) view.findViewById(R.id.Flname_tvFno_Id);
                // With the flag set, FLNO1 appears between spaces; otherwise FLNO1 5 becomes 第 5
                // 條.
                if(bLNDEFINE)
                    sTemp = " " + cursor.getString(cursor.getColumnIndex("FLNO1")) + " ";
                else
                    sTemp = "第 " + cursor.getString(cursor.getColumnIndex("FLNO1")) + " 條";
                tvFNO.setText(Html.fromHtml("<b><u>" + sTemp + "</u></b>"), TextView.BufferType.SPANNABLE);

                //編列內文
                TextView tvFLDATA = (TextView) view.findViewById(R.id.Flname_tvFldata_Des);
                sTemp = cursor.getString(cursor.getColumnIndex("FLDATA")).replace("\r", "");
                tvFLDATA.setText(sTemp);

                tabcontent_list1.setVisibility(View.GONE);
                tabcontent_list2.setVisibility(View.GONE);
                tabcontent_list3.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setData(View view, Context context, Cursor cursor) {
        //法規名稱
        TextView tvLNNAME = (TextView) view.findViewById(R.id.Flname_tvLnname_Id);
        tvLNNAME.setText(Html.fromHtml("<b>" + cursor.getString(cursor.getColumnIndex("LNNAME")) + "</b>"), TextView.BufferType.SPANNABLE);

        //最新發布日期 / 生效日期
        TextView tvLNNDATE = (TextView) view.findViewById(R.id.Flname_tvLnndate_Id);
        String sLNNDATE_Des;

        //*: 已廢止
        String sLNABNDN = cursor.getString(cursor.getColumnIndex("LNABNDN"));
        boolean bLNABNDN = sLNABNDN.equals("*");

        // A repealed law (LNABNDN '*') gets the Des3 label. Otherwise the label is Des1 when
        // LNNDATE equals LNODATE and Des2 when they differ. In every case the LNNDATE date is then
        // appended in 民國 form.
        if (bLNABNDN) {
            sLNNDATE_Des = context.getString(R.string.FLNAME_LNNDATE_Des3);
        } else {
            sLNNDATE_Des = cursor.getString(cursor.getColumnIndex("LNNDATE"));
            if (sLNNDATE_Des.equals(cursor.getString(cursor.getColumnIndex("LNODATE"))))
                sLNNDATE_Des = context.getString(R.string.FLNAME_LNNDATE_Des1);
            else
                sLNNDATE_Des = context.getString(R.string.FLNAME_LNNDATE_Des2);
        }
        String sLNNDATE = cursor.getString(cursor.getColumnIndex("LNNDATE"));
        sLNNDATE_Des += transDate(sLNNDATE);
        tvLNNDATE.setText(sLNNDATE_Des);

        //前言
        String sFOREWORD = "";

        //取出系統日期
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // Today's date as a yyyyMMdd int sorts the same way as the calendar, so a plain integer
        // comparison with VALIDDATE works.
        String sYYYYMMDD = sdf.format(new Date());
        int iToDay = Integer.valueOf(sYYYYMMDD).intValue();
        int iValidDate = 0;
        String sValidDate = cursor.getString(cursor.getColumnIndex("VALIDDATE"));
        // Spaces are stripped before parsing. An empty VALIDDATE leaves 0, which selects FOREWORD,
        // and any other non-digit makes Integer.valueOf throw.
        if (!sValidDate.equals(""))
            iValidDate = Integer.valueOf(sValidDate.replace(" ", "")).intValue();
        // VALIDMEMO is shown only while a positive valid date is still in the future; from that
        // day on, FOREWORD is shown.
        if (iValidDate > 0 && iToDay < iValidDate)
            sFOREWORD = cursor.getString(cursor.getColumnIndex("VALIDMEMO")).replace("\r", "");
        else
            sFOREWORD = cursor.getString(cursor.getColumnIndex("FOREWORD")).replace("\r", "");

        TextView tvFOREWORD = (TextView) view.findViewById(R.id.Flname_tvForeword_Id);
        tvFOREWORD.setText(Html.fromHtml("<b>" + sFOREWORD + "</b>"), TextView.BufferType.SPANNABLE);

        //取出 LNDEFINE 的"*"，以決定編號顯示的方式
        if (cursor.getString(cursor.getColumnIndex("LNDEFINE")).equals("*"))
            bLNDEFINE = true;
    }

    //西元年轉中華民國年
    private String transDate(String sSolarDate){
        // Subtracting 1911 from the first four characters gives the 民國 year. Characters 4–5 are
        // the month and the rest the day.
        int iYear = Integer.valueOf(sSolarDate.substring(0, 4)).intValue();
        int iROCYear = iYear - 1911;
        return "民國" + String.valueOf(iROCYear) + "年" + sSolarDate.substring(4, 6) + "月" + sSolarDate.substring(6) + "日";
    }

}
