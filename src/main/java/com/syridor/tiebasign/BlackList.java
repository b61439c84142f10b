/*
 * Shows the account's bars from TiebaUtil.mTiebaList as a checkable list in which a ticked row
 * means that bar's name is in TiebaUtil.mBlackList. BlackAdapter reads both shared lists each time
 * a row is drawn. onItemClick flips a row's box and adds or removes the name in mBlackList.
 * onPause then writes the whole of mBlackList to the current account's database table. While the
 * screen is open the in-memory list is the working copy, and the table is only brought in line
 * with it when the activity pauses.
 */
package com.syridor.tiebasign;

import android.app.ListActivity;
import android.content.ContentValues;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syridor.data.TiebaInfo;
import com.syridor.data.TiebaUtil;
import com.syridor.data.log;

public class BlackList extends ListActivity implements OnItemClickListener {
    /**
     * Bound as a click handler from the layout; it swaps the tapped view's background, then closes
     * the screen, which runs onPause and so saves the list.
     */
    public void backToHome(View v) {
        v.setBackgroundResource(R.drawable.btn_bar_n_1);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.black_list_view);
        ListView listView = getListView();
        if (listView != null) {
            listView.setAdapter(new BlackAdapter());
        }
        listView.setOnItemClickListener(this);
    }

    /**
     * Serves rows straight from the shared TiebaUtil lists, so its count and contents follow
     * whatever those lists hold at draw time.
     */
    private class BlackAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return TiebaUtil.mTiebaList.size();
        }

        @Override
        public Object getItem(int position) {
            return TiebaUtil.mTiebaList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; click handling goes by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row keeps its ViewHolder in the view's tag, so the lookups by id run only
            // once per inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(BlackList.this).inflate(R.layout.black_list_item, null);
                holder = new ViewHolder();
                holder.tiebaGrade = (TextView) convertView.findViewById(R.id.black_tiebagrade);
                holder.tiebaName = (TextView) convertView.findViewById(R.id.black_tiebaname);
                holder.flagBox = (CheckBox) convertView.findViewById(R.id.black_checkbox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                TiebaInfo tiebaInfo = TiebaUtil.mTiebaList.get(position);

                holder.tiebaName.setText(TiebaUtil.mTiebaList.get(position).getTiebaName());
                holder.tiebaName.setTextSize(18);
                holder.tiebaName.setTextColor(Color.BLACK);

                for (int i = 0;i < TiebaUtil.mBlackList.size();i++)
                {
                    log.d("DDD",TiebaUtil.mBlackList.get(i)+";");
                }
                // The box is set in both branches because a recycled row may still carry the
                // previous row's checked state.
                if (TiebaUtil.mBlackList.contains(tiebaInfo.getTiebaName()))
                {
                    holder.flagBox.setChecked(true);
                }
                else
                {
                    holder.flagBox.setChecked(false);
                }
                
                String ulvl = TiebaUtil.mTiebaList.get(position).getUserLv();
                // A level that is not a number (the page gave none) is shown as it is and sets no badge colour.
                int intLvl = String.valueOf(ulvl).matches("\\d+") ? Integer.parseInt(ulvl) : 0;
                holder.tiebaGrade.setText(ulvl);
                holder.tiebaGrade.setTextColor(Color.WHITE);
                // Levels map to badges, for example "5" parses to 5 and gets the yellow badge,
                // while "12" gets red_1. A value outside 1 to 18 matches no case, so a recycled
                // row keeps the background it last had.
                switch (intLvl) {
                    case 1:
                    case 2:
                        holder.tiebaGrade.setBackgroundResource(R.drawable.icon_grade_blue);
                        break;
                    case 3:
                    case 4:
                        holder.tiebaGrade.setBackgroundResource(R.drawable.icon_grade_blue_1);
                        break;
                    case 5:
                    case 6:
                        holder.tiebaGrade.setBackgroundResource(R.drawable.icon_grade_yellow);
                        break;
                    case 7:
                        holder.tiebaGrade.setBackgroundResource(R.drawable.icon_grade_green);
                        break;
                    case 8:
                        holder.tiebaGrade.setBackgroundResource(R.drawable.icon_grade_green_1);
                        break;
                    case 9:
                        holder.tiebaGrade.setBackgroundResource(R.drawable.icon_grade_red);
                        break;
                    case 10:
                    case 11:
                    case 12:
                        holder.tiebaGrade.setBackgroundResource(R.drawable.icon_grade_red_1);
                        break;
                    case 13:
                    case 14:
                    case 15:
                        holder.tiebaGrade.setBackgroundResource(R.drawable.icon_grade_king);
                        break;
                    case 16:
                    case 17:
                    case 18:
                        holder.tiebaGrade.setBackgroundResource(R.drawable.icon_grade_king_1);
                        break;
                }
            } catch (Exception e) {
                // On any failure while filling the row, the trace is printed and the adapter is
                // marked invalidated, and the partly filled row is still returned.
                e.printStackTrace();
                this.notifyDataSetInvalidated();
            }
            return convertView;
        }

        private class ViewHolder {
            TextView tiebaGrade;
            TextView tiebaName;
            CheckBox flagBox;
        }

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The row click toggles the box here, and its new state decides whether the name goes into
        // or out of mBlackList, which keeps the list and the box matched.
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.black_checkbox);
        checkBox.setChecked(!checkBox.isChecked());
        TiebaInfo tiebaInfo = TiebaUtil.mTiebaList.get(position);
        if (checkBox.isChecked()) {//添加
            TiebaUtil.mBlackList.add(tiebaInfo.getTiebaName());
            Toast.makeText(this, tiebaInfo.getTiebaName() + "吧将跳过，已保存！设置完点击返回即可～～", Toast.LENGTH_SHORT).show();
        } else {//移除
            TiebaUtil.mBlackList.remove(tiebaInfo.getTiebaName());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        //每次关闭，保存黑名单列表到数据库
        String tableName = TiebaUtil.mCurrentAccountId + TiebaUtil.ignoreString;
        // Deleting every row first, then inserting each name once, makes the table an exact copy
        // of mBlackList. For three names the table ends with three rows, whatever it held before.
        // Each row has a single "name" column, and the table name is the current account id joined
        // with ignoreString.
        TiebaUtil.getDatabase().delete(tableName, null, null);
        for (int i = 0; i < TiebaUtil.mBlackList.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("name", TiebaUtil.mBlackList.get(i));
            TiebaUtil.getDatabase().insert(tableName, null, values);
        }
    }
}
