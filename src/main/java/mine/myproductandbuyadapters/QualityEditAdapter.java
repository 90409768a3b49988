package mine.myproductandbuyadapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prirarex.panyun.R;

import infos.PutProductQualityInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.MyBaseAdapter;

/**
 * Adapter for editable quality rows: each row shows a field name, its current value and a
 * required-field hint.
 */
public class QualityEditAdapter extends MyBaseAdapter {
	private Context context;
	private List<PutProductQualityInfo> list;
	// The text of each row's field, by the row's item: a recycled row shows its own item's text.
	private Map<PutProductQualityInfo,String> values=new HashMap<PutProductQualityInfo,String>();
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
			viewHolder.quality_edite.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					values.put(viewHolder.info,s.toString());
				}
			});
			convertView.setTag(viewHolder);
		}
		ViewHolder viewHolder=(ViewHolder)convertView.getTag();
		PutProductQualityInfo info=list.get(position);
		viewHolder.name_tv.setText(info.getName());
		// The row's typed text is kept in values, so binding shows it again instead of the item's value.
		viewHolder.info=info;
		viewHolder.quality_edite.setText(getValue(position));
		// Mustinput "1" marks a required field; the hint is cleared otherwise so a recycled row
		// does not keep a required hint.
		if(info.getMustinput().equals("1")){//必填
			viewHolder.quality_edite.setHint(context.getString(R.string.must_input));
		}else{
			viewHolder.quality_edite.setHint("");
		}
		return convertView;
	}

	/** The row's text: what was typed in it, else the item's value ("" for none). */
	public String getValue(int position){
		PutProductQualityInfo info=list.get(position);
		if(!values.containsKey(info)){
			values.put(info,info.getValue()==null?"":info.getValue());
		}
		return values.get(info);
	}
	
	class ViewHolder{
		TextView name_tv;
		EditText quality_edite;
		PutProductQualityInfo info;
	}

}
