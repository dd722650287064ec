/*
 * Lets the user pick a plate prefix on two wheels at the bottom of the screen: an abbreviation
 * from the cityCode table and a letter from the character table. getData loads the abbreviations
 * on an IO thread, fills the first wheel on the main thread and then calls getLetters for its
 * default entry. Each endSelect from that wheel calls getLetters again. getLetters finds the
 * chosen name in the abbreviations field to get its id, loads that id's letters and refills the
 * second wheel. Confirming returns both selections joined as one string.
 */
package com.dalrino.benbenuser.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dalrino.benbenuser.R;
import com.dalrino.benbenuser.base.DialogActivity;
import com.dalrino.benbenuser.bean.CarNumber;
import com.dalrino.benbenuser.custom.WheelView;
import com.dalrino.benbenuser.database.CarNumberDao;
import com.dalrino.benbenuser.util.ViewID;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

//车牌选择
public class SelectCarNumberPreActivity extends DialogActivity {
    @ViewID(id = R.id.tv_cancel)
    TextView tv_cancel;
    @ViewID(id = R.id.tv_sure)
    TextView tv_sure;
    @ViewID(id = R.id.wv_abbreviation)
    WheelView wv_abbreviation;
    @ViewID(id = R.id.wv_letter)
    WheelView wv_letter;

    /**
     * Replaced on an IO thread by getData. getLetters looks names up here, so it finds matches
     * only once that load has finished.
     */
    private ArrayList<CarNumber> abbreviations = new ArrayList<>();
    /**
     * Holds the letter rows of the last lookup; each getLetters run replaces it.
     */
    private ArrayList<CarNumber> letters = new ArrayList<>();

    private CarNumberDao carNumberDao;

    @Override
    protected int setContentLayout() {
        return R.layout.activity_select_car_number_pre;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        init();
        initEvents();
    }

    @Override
    protected void init() {
        super.init();
        carNumberDao = new CarNumberDao(this);

        wv_abbreviation.setOnSelectListener(new WheelView.OnSelectListener() {

            @Override
            public void endSelect(int id, String text) {
                // selecting is left empty, so only endSelect reloads the letters.
                getLetters(text);
            }

            @Override
            public void selecting(int id, String text) {

            }
        });

        getData();
    }

    @Override
    protected void setLayout() {
        super.setLayout();
        // Anchors the dialog window to the bottom edge.
        getWindow().setGravity(Gravity.BOTTOM);
    }

    //获取简写城市数据
    private void getData() {
        Observable.create(new Observable.OnSubscribe<ArrayList<CarNumber>>() {
            @Override
            public void call(Subscriber<? super ArrayList<CarNumber>> subscriber) {
                // The query runs inside the subscription, so subscribeOn(Schedulers.io()) below
                // keeps it off the main thread.
                abbreviations = carNumberDao.getCityList();
                subscriber.onNext(abbreviations);
                subscriber.onCompleted();
            }
        }).flatMap(new Func1<ArrayList<CarNumber>, Observable<ArrayList<String>>>() {
            @Override
            public Observable<ArrayList<String>> call(ArrayList<CarNumber> carNumbers) {
                return getStringArray(carNumbers);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<String>>() {
                    @Override
                    public void call(ArrayList<String> strings) {
                        wv_abbreviation.setData(strings);
                        wv_abbreviation.setDefault(0);
                        // The letter wheel is filled only after abbreviations is set, because
                        // getLetters needs that list to resolve the id.
                        getLetters(wv_abbreviation.getSelectedText());
                    }
                });
    }

    //获取城市对应的字母
    private void getLetters(String s) {
        Observable.just(s).flatMap(new Func1<String, Observable<String>>() {
            @Override
            public Observable<String> call(final String s) {
                // Every abbreviation whose name equals the chosen text emits its id. With no match
                // nothing is emitted and the letter wheel keeps its old items; with two matches
                // the wheel is refilled once per match.
                return Observable.from(abbreviations).filter(new Func1<CarNumber, Boolean>() {
                    @Override
                    public Boolean call(CarNumber carNumber) {
                        return carNumber.getName().equals(s);
                    }
                }).flatMap(new Func1<CarNumber, Observable<String>>() {
                    @Override
                    public Observable<String> call(CarNumber carNumber) {
                        return Observable.just(carNumber.getId());
                    }
                });
            }
        }).flatMap(new Func1<String, Observable<ArrayList<CarNumber>>>() {
            @Override
            public Observable<ArrayList<CarNumber>> call(String s) {
                // With id x this loads the character rows whose cityID is x; the query runs here,
                // when the id arrives on the IO thread.
                letters = carNumberDao.getCharacterList(s);
                return Observable.create(new Observable.OnSubscribe<ArrayList<CarNumber>>() {
                    @Override
                    public void call(Subscriber<? super ArrayList<CarNumber>> subscriber) {
                        subscriber.onNext(letters);
                        subscriber.onCompleted();
                    }
                });
            }
        }).flatMap(new Func1<ArrayList<CarNumber>, Observable<ArrayList<String>>>() {
            @Override
            public Observable<ArrayList<String>> call(ArrayList<CarNumber> carNumbers) {
                return getStringArray(carNumbers);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<String>>() {
                    @Override
                    public void call(ArrayList<String> strings) {
                        wv_letter.setData(strings);
                        wv_letter.setDefault(0);
                    }
                });
    }

    //利用rxjava 函数响应式编程将集合元素变换成字符串集合
    private Observable<ArrayList<String>> getStringArray(ArrayList<CarNumber> carNumbers) {
        // collect emits one list at completion, even for an empty input, so an empty table gives
        // the wheel an empty list rather than no update.
        return Observable.from(carNumbers).collect(new Func0<ArrayList<String>>() {
            @Override
            public ArrayList<String> call() {
                return new ArrayList<String>();
            }
        }, new Action2<ArrayList<String>, CarNumber>() {
            @Override
            public void call(ArrayList<String> strings, CarNumber carNumber) {
                strings.add(carNumber.getName());
            }
        });
    }

    //返回选定的车牌前缀（城市简称+字母）
    private Intent getResultData() {
        Intent intent = new Intent();
        // Abbreviation comes first, then letter: with A and B selected the result is "AB".
        intent.putExtra("data", wv_abbreviation.getSelectedText() + wv_letter.getSelectedText());
        return intent;
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        tv_cancel.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_cancel:
                // Finishes without setResult, so the caller gets RESULT_CANCELED.
                finish();
                break;
            case R.id.tv_sure:
                setResult(RESULT_OK, getResultData());
                finish();
                break;
        }
    }
}
