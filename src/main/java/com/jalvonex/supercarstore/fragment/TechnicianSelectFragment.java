/*
 * Lists technicians fetched by TechnicianListTask and lets the user toggle each one, reporting new
 * counts to the SelectTechniciansAct callback given to the constructor. initView reads an optional
 * earlier SelectTechnicianResult from the intent, then init runs the task. A non-empty response
 * replaces creators; setupAdapter binds it, and applySelected marks the creators whose userId
 * matches an earlier selector. Each selection is stored twice, in the Creator's isSelected flag
 * and in selectedCreators, which getSelectResult hands back. Reported counts are the static
 * SelectTechniciansAct.selectedCount plus or minus one.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.SelectTechniciansAct;
import com.jalvonex.supercarstore.model.Creator;
import com.jalvonex.supercarstore.model.SelectTechnicianResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.task2.TechnicianListTask;
import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;

import java.util.ArrayList;

/**
 * The fragment takes its callback through a non-default constructor; the annotation silences
 * Android lint's warning about fragments without a default constructor.
 */
@SuppressLint("ValidFragment")
public class TechnicianSelectFragment extends BaseProgressFragment implements OnClickListener
{
	public static final String TAG=TechnicianSelectFragment.class.getSimpleName();
	private Activity activity;
	
	private ListView listView;
	private LinearLayout emptyLayout;
	
	/**
	 * Null when the intent carries no earlier result; getSelectResult then creates one.
	 */
	private SelectTechnicianResult selectResult;
	
	private ViewHolderAdapter<Creator> creatorAdapter;
	//logical show creators.
	private ArrayList<Creator> creators=new ArrayList<Creator>();
	//selected creators.
	private ArrayList<Creator> selectedCreators=new ArrayList<Creator>();
	
	/**
	 * Receives each new selection count computed by the click handler and applySelected.
	 */
	private SelectTechniciansAct.SelectedCountListener callback;
	
	@SuppressLint("ValidFragment")
	public TechnicianSelectFragment(SelectTechniciansAct.SelectedCountListener callback)
	{
		this.callback=callback;
	}

	@Override
	protected int getContentView()
	{
		return R.layout.frag_choose_technician_select;
	}

	private void findViews(View view)
	{
		listView=(ListView) view.findViewById(R.id.lv_list);
		emptyLayout=(LinearLayout) view.findViewById(R.id.ll_empty);
	}

	private void init()
	{
		TechnicianListTask task=new TechnicianListTask(activity,new TaskListener<ResponseResult<ArrayList<Creator>>>()
		{
			@Override
			public void onPreExecute()
			{
				showProgressDialog();
			}

			@Override
			public void onProgressUpdate(String... values)
			{
				
			}

			@Override
			public void onPostExecute(ResponseResult<ArrayList<Creator>> result)
			{
				dismissProgressDialog();
				// Starts as the generic loading-error string and is replaced by the server's msg
				// whenever a result arrives.
				String msg=activity.getString(R.string.data_loading_error);
				boolean success=false;
				if(result!=null)
				{
					msg=result.msg;
					success=result.success;
					if(success)
					{
						// A null or empty list on success shows the empty layout and hides the
						// list without a toast; the toast appears only when success is false.
						if(result.resultObject!=null&&result.resultObject.size()>0)
						{
							listView.setVisibility(View.VISIBLE);
							creators=result.resultObject;
							setupAdapter();
						}else{
							emptyLayout.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}
					}
				}
				if(!success)
				{
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			}
			
		});
		task.execute();
	}
	
	private void setupAdapter()
	{
		creatorAdapter=new ViewHolderAdapter<Creator>(activity, creators, R.layout.item_crafts_select)
		{
			@Override
			public void convert(ViewHolder viewHolder, final Creator item, final int position) {
				ImageView isSelectedLogo=viewHolder.findView(R.id.img_craft_select);
				TextView craftName=viewHolder.findView(R.id.txt_craft_name);
				LinearLayout craftItem=viewHolder.findView(R.id.ll_craft_price);
				craftName.setText(item.realName);
				if(item.isSelected){
					isSelectedLogo.setBackgroundResource(R.drawable.remind_selected);
				}else{
					isSelectedLogo.setBackgroundResource(R.drawable.remind_select);
				}
				craftItem.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						// Only the entry at the clicked position is toggled. Its flag and its
						// membership in selectedCreators flip together, and the count passed on is
						// selectedCount plus or minus one.
						for(int i=0;i<creators.size();i++){
							if(position==i){
								Creator creator=getCreators().get(i);
								if(creator.isSelected){
									getCreators().get(i).isSelected=false;
									// ArrayList.remove matches with equals; the same instance was
									// added on selection, so it is found.
									getSelectedCreators().remove(creator);
									int count=SelectTechniciansAct.selectedCount-1;
									callback.onCountChanged(count);
								}else{
									getCreators().get(i).isSelected=true;
									getSelectedCreators().add(creator);
									int count=SelectTechniciansAct.selectedCount+1;
									callback.onCountChanged(count);
								}
							}
						}
						// Redraws every row so the selected and unselected icons match the changed
						// flag.
						getCreatorAdapter().notifyDataSetChanged();
					}
				});
			}
		};
		listView.setAdapter(creatorAdapter);
		// Runs after the adapter is attached, so the earlier selection marks appear in the first
		// drawn rows.
		applySelected();
	}

	private void readIntent() {
		Intent intent=activity.getIntent();
		selectResult=(SelectTechnicianResult) intent.getSerializableExtra("SelectTechnicianResult");
	}

	@Override
	protected void initView(View view) {
		activity=getActivity();
		findViews(view);
		setListener();
		readIntent();
		init();
	}

	private void applySelected() {
		if(selectResult!=null){
			//select creators
			ArrayList<Creator> selectCreators=selectResult.selectors;
			if(selectCreators!=null&&selectCreators.size()>0){
				for(Creator selectCreator:selectCreators){
					for(Creator creator:creators){
						// Each match sets the flag, adds the creator to selectedCreators and
						// reports selectedCount + 1. A selector with a null userId would throw
						// here.
						if(selectCreator.userId.equals(creator.userId)){
							creator.isSelected=true;
							selectedCreators.add(creator);
							int count=SelectTechniciansAct.selectedCount+1;
							callback.onCountChanged(count);
						}
					}
				}
			}
		}
		// When called from setupAdapter the adapter is already assigned, so the list redraws with
		// the restored marks.
		if(creatorAdapter!=null){
			creatorAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reuses the intent's result object or creates one, and in both cases points its selectors at
	 * the live selectedCreators list rather than a copy.
	 */
	public SelectTechnicianResult getSelectResult() {
		if(null==selectResult){
			selectResult=new SelectTechnicianResult();
			selectResult.selectors=selectedCreators;
		}else{
			selectResult.selectors=selectedCreators;
		}
		return selectResult;
	}
	@Override
	public void onClick(View view) {
		view.getId();
	}
	private ViewHolderAdapter<Creator> getCreatorAdapter() {
		return creatorAdapter;
	}
	private ArrayList<Creator> getCreators() {
		return creators;
	}
	private ArrayList<Creator> getSelectedCreators() {
		return selectedCreators;
	}

	private void setListener()
	{
	}

}
