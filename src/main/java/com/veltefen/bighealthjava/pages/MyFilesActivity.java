/*
 * Shows the signed-in user's profile and a list of completed questionnaires, each loaded by its
 * own request started in onCreate. The profile response either fills the birthday and
 * body-measurement text views inside the scroll view or, when it carries no object, hides the
 * scroll view and shows the hint text instead. The questionnaire response builds a
 * MyQuestionAdapter over the returned rows, and setListViewHeightBasedOnChildren then fixes the
 * list's height so the list can sit inside the scroll view. Both callbacks write to views looked
 * up in init, so those fields must be set before any response is delivered.
 */
package com.veltefen.bighealthjava.pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veltefen.bighealthjava.R;
import com.veltefen.bighealthjava.base.BaseActivity;
import com.veltefen.bighealthjava.beans.BaseBean;
import com.veltefen.bighealthjava.beans.FileBean;
import com.veltefen.bighealthjava.beans.MyQuestionBean;
import com.veltefen.bighealthjava.network.ObserverManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class MyFilesActivity extends BaseActivity {

    protected int getLayoutId() {
        return R.layout.activity_my_files;
    }

    /**
     * Shown only when the profile response has no object, and hidden when it has one.
     */
    private TextView reportHint;

    private ListView myQuestionListView;

    /**
     * Looks up every view that the response callbacks later write to, and wires the back arrow to
     * close the screen.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        ImageView imageView = findViewById(R.id.back_img);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
         reportHint = findViewById(R.id.report_hint_txt);
         mScrollView = findViewById(R.id.scrollView);
         mBirthday = findViewById(R.id.birthday_txt);
         mTall = findViewById(R.id.tall_txt);
         mWeight = findViewById(R.id.weight_txt);
         mWaist = findViewById(R.id.waise_txt);
         mPiss = findViewById(R.id.piss_txt);
         myQuestionListView = findViewById(R.id.listview);

    }

    /**
     * Holds the profile values. After each profile response its visibility is the opposite of
     * reportHint's.
     */
    private ScrollView mScrollView;
    private TextView mBirthday;
    private TextView mTall;
    private TextView mWeight;
    private TextView mWaist;
    /**
     * Receives the hip line value, with a CM suffix, or "--" when the value is empty.
     */
    private TextView mPiss;

    /**
     * Both requests run on the io scheduler and deliver on the main thread, so the callbacks can
     * touch views directly. They are independent and may finish in either order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        httpRequest.getUserFile().subscribeOn(Schedulers.io())
                          .observeOn(AndroidSchedulers.mainThread())
                          .subscribe(new ObserverManager<BaseBean<FileBean>>() {
                              @Override
                              public void onSuccess(BaseBean<FileBean> baseBean) {
                                  // A null object is treated as no profile yet, so the hint
                                  // replaces the scroll view.
                                  if (baseBean.getObj() != null) {
                                      FileBean fileBean = baseBean.getObj();
                                      reportHint.setVisibility(View.GONE);
                                      mScrollView.setVisibility(View.VISIBLE);

                                      mBirthday.setText(fileBean.getBirthday());
                                      // Each measurement gets its unit only when the string is
                                      // non-empty. For example, a height of "175" becomes "175CM"
                                      // and "" becomes "--". Birthday is set as it is, without
                                      // this check.
                                      if (fileBean.getHeight().length() > 0) {
                                          mTall.setText(fileBean.getHeight() + "CM");
                                      } else {
                                          mTall.setText("--");
                                      }
                                      if (fileBean.getWeight().length() > 0) {
                                          mWeight.setText(fileBean.getWeight() + "KG");
                                      } else {
                                          mWeight.setText("--");
                                      }
                                      if (fileBean.getWaistLine().length() > 0) {
                                          mWaist.setText(fileBean.getWaistLine() + "CM");
                                      } else {
                                          mWaist.setText("--");
                                      }
                                      if (fileBean.getHipLine().length() > 0) {
                                          mPiss.setText(fileBean.getHipLine() + "CM");
                                      } else {
                                          mPiss.setText("--");
                                      }


                                  } else {
                                      reportHint.setVisibility(View.VISIBLE);
                                      mScrollView.setVisibility(View.GONE);
                                  }
                              }

                              @Override
                              public void onFail(Throwable throwable) {

                              }

                              @Override
                              public void onToast(String message) {
                                  // Messages from the server are shown as a toast on this screen.
                                  showToast(MyFilesActivity.this, message);
                              }

                              @Override
                              public void onDisposable(Disposable disposable) {

                              }

                              @Override
                              public void onFinish() {

                              }
                          });

        // The body is a JSON object with pageNum "1" and pageSize "10", both sent as strings, so
        // it asks for the first page with a page size of 10.
        Map<String, String> dataJsonM = new HashMap<>();
        dataJsonM.put("pageNum", "1");
        dataJsonM.put("pageSize", "10");
        Gson gson = new Gson();
        String strEntity = gson.toJson(dataJsonM);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), strEntity);
        httpRequest.getUserQuestionFiles(body).subscribeOn(Schedulers.io())
                     .observeOn(AndroidSchedulers.mainThread())
                     .subscribe(new ObserverManager<BaseBean<MyQuestionBean>>() {
                         @Override
                         public void onSuccess(BaseBean<MyQuestionBean> baseData) {
                             // When the object is null, no adapter is set and the list stays as it
                             // was.
                             if (baseData.getObj() != null) {
                                 MyQuestionAdapter myQuestionAdapter = new MyQuestionAdapter(baseData.getObj().getRows());
                                 myQuestionListView.setAdapter(myQuestionAdapter);
                                 // Must run after setAdapter, because the height helper reads the
                                 // adapter and returns early when none is set.
                                 setListViewHeightBasedOnChildren(myQuestionListView);
                             }
                         }

                         @Override
                         public void onFail(Throwable throwable) {

                         }

                         @Override
                         public void onToast(String message) {
                             showToast(MyFilesActivity.this, message);
                         }

                         @Override
                         public void onDisposable(Disposable disposable) {

                         }

                         @Override
                         public void onFinish() {

                         }
                     });

    }

    /**
     * 作用：解决ScrollView和ListView共存时，ListView只显示一条数据的bug
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // With no adapter there is nothing to measure, so the layout params are left unchanged.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        // Each row is built fresh (convertView is null) and measured with spec 0, which is an
        // unspecified size, so it reports its natural height.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);  //计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight();  //统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        //listView.getDividerHeight()获取子项间分隔符的高度
        //params.height设置ListView完全显示需要的高度
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Backs the questionnaire list. It keeps the list reference it is given and reads rows by
     * position.
     */
    class MyQuestionAdapter extends BaseAdapter {

        private List<MyQuestionBean.RowsDTO> list;

        MyQuestionAdapter(List<MyQuestionBean.RowsDTO> rowsDTOList) {
            list = rowsDTOList;
        }

        @Override
        public int getCount() {
            // The list passed in must be non-null, since its size is read directly.
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row view when one is offered and inflates item_my_question only
            // when none is.
            if (convertView == null) {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_my_question, null);
            }
            MyQuestionBean.RowsDTO rowsDTO = list.get(position);
            TextView name = convertView.findViewById(R.id.name);
            TextView time = convertView.findViewById(R.id.time);
            TextView check = convertView.findViewById(R.id.check);
            name.setText(rowsDTO.getQuestionnaireName());
            time.setText("已完成 " + rowsDTO.getDoneDay());
            // The listener is replaced on every bind, so a recycled row always opens the
            // questionnaire for its current position.
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(MyFilesActivity.this, WebViewActivity.class);
                    intent.putExtra("TITLE", rowsDTO.getQuestionnaireName());
                    intent.putExtra("URL", rowsDTO.getQuestionnaireUrl());
                    // Opens the questionnaire's URL in WebViewActivity, with the questionnaire
                    // name as the title.
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
}
