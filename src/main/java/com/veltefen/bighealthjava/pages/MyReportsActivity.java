/*
 * Lists the user's reports from getUserReport in a vertical RecyclerView, or shows a hint when the
 * list is empty. ReportAdapter binds each ReportBean's section text, done time and status. A tap
 * on a row opens the report URL in WebViewActivity, or shows a toast when no URL exists yet.
 */
package com.veltefen.bighealthjava.pages;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltefen.bighealthjava.R;
import com.veltefen.bighealthjava.base.BaseActivity;
import com.veltefen.bighealthjava.beans.BaseBean;
import com.veltefen.bighealthjava.beans.ReportBean;
import com.veltefen.bighealthjava.network.ObserverManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class MyReportsActivity extends BaseActivity{

    protected int getLayoutId() {
        return R.layout.activity_my_reports;
    }

    private TextView reportHint;
    private RecyclerView reportRecycler;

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
        reportRecycler = findViewById(R.id.report_recycler);
        // The layout manager is set before any adapter, because a RecyclerView lays out nothing
        // without one.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        reportRecycler.setLayoutManager(layoutManager);

        // The request starts from init as soon as the views are found. Its callbacks run on the
        // main thread, so they can change views directly.
        httpRequest.getUserReport().subscribeOn(Schedulers.io())
                          .observeOn(AndroidSchedulers.mainThread())
                          .subscribe(new ObserverManager<BaseBean<List<ReportBean>>>() {
                              @Override
                              public void onSuccess(BaseBean<List<ReportBean>> baseBean) {
                                  // The hint and the list swap visibility. A non-empty list gets a
                                  // new adapter each time, and an empty one shows the hint.
                                  if (baseBean.getObj().size() > 0) {
                                      ReportAdapter reportAdapter = new ReportAdapter(MyReportsActivity.this, baseBean.getObj());
                                      reportHint.setVisibility(View.GONE);
                                      reportRecycler.setVisibility(View.VISIBLE);
                                      reportRecycler.setAdapter(reportAdapter);
                                  }else {
                                      reportHint.setVisibility(View.VISIBLE);
                                      reportRecycler.setVisibility(View.GONE);
                                  }
                              }

                              @Override
                              public void onFail(Throwable throwable) {

                              }

                              @Override
                              public void onToast(String message) {
                                  // Messages from the server are shown as a toast.
                                  showToast(MyReportsActivity.this,message);
                              }

                              @Override
                              public void onDisposable(Disposable disposable) {

                              }

                              @Override
                              public void onFinish() {

                              }
                          });
    }

    public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.ViewHolder> {
        /**
         * Used to start WebViewActivity. The caller passes the activity itself.
         */
        private Context mContext;
        private List<ReportBean> reportList;

        public ReportAdapter(Context context, List<ReportBean> reports) {
            mContext = context;
            reportList = reports;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent so the row gets the right layout params. attachToRoot is
            // false because RecyclerView attaches the view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_report_item, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int i) {
            ReportBean reportBean = reportList.get(i);
            holder.reportName.setText(reportBean.getMissionSectionText());
            holder.reportCheckTime.setText(reportBean.getReportDoneTime());
            // Status 1 shows the completed text in green (#08C2A9). Any other value shows the
            // in-analysis text in red-orange (#FA6450).
            if (reportBean.getStatus() == 1) {
                holder.reportState.setText("已完成");
                holder.reportState.setTextColor(Color.parseColor("#08C2A9"));
            } else {
                holder.reportState.setText("分析中");
                holder.reportState.setTextColor(Color.parseColor("#FA6450"));
            }

            // The listener is set on each bind and captures this position's bean, so a recycled
            // holder opens the right report.
            holder.reportItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null report URL means the report is still being generated, so a toast is
                    // shown instead of opening the page.
                    if (reportBean.getReportUrl() != null) {
                        Intent intent = new Intent(mContext, WebViewActivity.class);
                        intent.putExtra("TITLE", reportBean.getMissionSectionText());
                        intent.putExtra("URL", reportBean.getReportUrl().toString());
                        mContext.startActivity(intent);
                    }else{
                        showToast(MyReportsActivity.this,"报告生成中");
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Row count follows the list handed in, which onSuccess only passes when it is
            // non-empty.
            return reportList.size();
        }

        /**
         * Looks up the row's four views once per inflated row, so binding only sets text, colours
         * and the listener.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            LinearLayout reportItem;
            TextView reportName;
            TextView reportCheckTime;
            TextView reportState;

            public ViewHolder(View view) {
                super(view);
                reportItem = view.findViewById(R.id.report_item);
                reportName = view.findViewById(R.id.report_item_name);
                reportCheckTime = view.findViewById(R.id.report_item_time);
                reportState = view.findViewById(R.id.report_item_state);
            }
        }
    }

}
