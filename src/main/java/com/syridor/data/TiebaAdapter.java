/*
 * Binds a list of TiebaInfo records to ListView rows, one row per record in list order, using the
 * record's index as its id. Each row shows the name and the level as a coloured badge. It also
 * shows a grade text made from lvGrade and the level's title from TiebaUtil.tiebaGrade. Signed
 * records additionally get a sign mark and the gained grade. Row views are recycled through a
 * ViewHolder stored in the view's tag.
 */
package com.syridor.data;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syridor.tiebasign.R;

import java.util.ArrayList;

public class TiebaAdapter extends BaseAdapter {
	
	private final Context mContext;
	private ArrayList<TiebaInfo> mTiebaList = new ArrayList<TiebaInfo>();
	private LayoutInflater mInflater = null;	
	
	public TiebaAdapter(Context context,ArrayList<TiebaInfo> tiebaLists)
	{
		Log.d("FFF", "TiebaAdapter");
		mContext = context;
		// The caller's list is kept by reference, so changes made to it show up after
		// notifyDataSetChanged.
		mTiebaList = tiebaLists;
		Log.d("DDD", "TiebaAdapter>>>>>>>");
		mInflater = LayoutInflater.from(mContext);//可直接用作布局填充
	}

	@Override
	public int getCount() 
	{
		return mTiebaList.size();
	}

	@Override
	public Object getItem(int position) {
		return mTiebaList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		
		ViewHolder holder ;
		// A new row is inflated only when no recycled view is offered; otherwise the holder saved
		// in its tag supplies the child views without repeated findViewById.
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.tieba_list_adapter, null);
			
			holder =new ViewHolder();
			holder.tiebaName = (TextView) convertView.findViewById(R.id.tiebaname);
			holder.tiebaGrade = (TextView) convertView.findViewById(R.id.tiebagrade);
			holder.signImageView = (TextView) convertView.findViewById(R.id.issignd);
			holder.gradeinfo = (TextView) convertView.findViewById(R.id.tiebalv);
			holder.grade_add = (TextView) convertView.findViewById(R.id.grade_add);
			convertView.setTag(holder);
		}else
		{
			holder =  (ViewHolder)convertView.getTag();
		}

		try
		{
			TiebaInfo tiebaInfo = mTiebaList.get(position);
			// A user level that is not all digits counts as level 0, and that includes null, which
			// String.valueOf turns into "null". For example, "7" gives 7, which indexes tiebaGrade
			// and picks the green badge below.
			int level = String.valueOf(tiebaInfo.getUserLv()).matches("\\d+") ? Integer.valueOf(tiebaInfo.getUserLv()) : 0;
			String grade = tiebaInfo.getLvGrade()+" / "+TiebaUtil.tiebaGrade[level];
			//添加'+x级'和'已签到/未签到'的标示,如果有此功能
			if(tiebaInfo.IsSign().equals("true"))
			{
				// The sign flag is a string, and only exactly "true" counts as signed; any other
				// value hides both the sign mark and the grade gained.
				holder.signImageView.setVisibility(View.VISIBLE);
				// A gain of 0 or less hides the field; a gain of 2 shows "+2".
				if(tiebaInfo.get_grade_add() > 0)
				{
					holder.grade_add.setVisibility(View.VISIBLE);
					holder.grade_add.setText("+"+ tiebaInfo.get_grade_add());
					log.d("DDD", "grade_add adapter = "+tiebaInfo.get_grade_add());
				}else 
					holder.grade_add.setVisibility(View.INVISIBLE);
			}
			else
			{
				holder.signImageView.setVisibility(View.INVISIBLE);
				holder.grade_add.setVisibility(View.INVISIBLE);
			}

			holder.gradeinfo.setText(grade);
			holder.tiebaName.setText(mTiebaList.get(position).getTiebaName());
			holder.tiebaName.setTextSize(18);
			holder.tiebaName.setTextColor(Color.BLACK);
			String levelX = mTiebaList.get(position).getUserLv();
			holder.tiebaGrade.setText(levelX);
			holder.tiebaGrade.setTextColor(Color.WHITE);
			//Set different color for different level.
			switch (level) 
			{
			// Levels 1 to 18 map to badge backgrounds in bands; any other value sets no background
			// here.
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
			default:
				break;
			}
		} catch (Exception e) 
		{
			// Any failure while binding, such as a level beyond the tiebaGrade table, is printed
			// and the adapter is invalidated; the row view is still returned.
			e.printStackTrace();
			notifyDataSetInvalidated();
		}

		return convertView;
	}

	/**
	 * Caches the five child views of one row.
	 */
	private class ViewHolder { 
		TextView tiebaName;
		TextView tiebaGrade; 
		TextView signImageView;
		TextView gradeinfo;
		TextView grade_add;
	}


}
