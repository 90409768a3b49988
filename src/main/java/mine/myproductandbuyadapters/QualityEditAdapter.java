package mine.myproductandbuyadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prirarex.panyun.R;

import infos.PutProductQualityInfo;

import java.util.List;

import utils.MyBaseAdapter;

/**
 * Adapter for editable quality rows: each row shows a field name, its current value and a
 * required-field hint.
 */
public class QualityEditAdapter extends MyBaseAdapter {
	private Context context;
	private List<PutProductQualityInfo> list;
	public QualityEditAdapter(Context context, List list) {
		super(context, list);
		this.context=context;
		this.list=list;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows without a holder tag are re-inflated, so the holder read below is never null.
		if(convertView==null||convertView.getTag()==null){
			ViewHolder viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.qualityitemedit_layout, null);
			viewHolder.name_tv=(TextView) convertView.findViewById(R.id.qualityedite_name);
			viewHolder.quality_edite=(EditText) convertView.findViewById(R.id.qualityedite_valueedite);
			convertView.setTag(viewHolder);
		}
		ViewHolder viewHolder=(ViewHolder)convertView.getTag();
		PutProductQualityInfo info=list.get(position);
		viewHolder.name_tv.setText(info.getName());
		// Setting the text on every bind overwrites anything typed into a recycled row with the
		// model value; edits are not written back to the item here.
		viewHolder.quality_edite.setText(info.getValue());
		// Mustinput "1" marks a required field; the hint is cleared otherwise so a recycled row
		// does not keep a required hint.
		if(info.getMustinput().equals("1")){//必填
			viewHolder.quality_edite.setHint(context.getString(R.string.must_input));
		}else{
			viewHolder.quality_edite.setHint("");
		}
		return convertView;
	}
	
	class ViewHolder{
		TextView name_tv;
		EditText quality_edite;
	}

}
