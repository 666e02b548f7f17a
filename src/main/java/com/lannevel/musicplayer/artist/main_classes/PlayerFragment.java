package com.lannevel.musicplayer.artist.main_classes;

import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lannevel.musicplayer.artist.R;
import com.lannevel.musicplayer.artist.music.MusicContent;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Plays tracks from the app's assets in one shared MediaPlayer, created on the first play; the
 * list is sorted by title once, and all next/previous/shuffle lookups index into that sorted list.
 */
public class PlayerFragment extends Fragment {

    private MusicContent mContent;

    private TextView mDurationView;
    private TextView mTimeView;
    private SeekBar mSeekBar;
    private ImageView mButton;
    private ImageView mShuffle;
    private ImageView mReplay;
    private ImageView mNext;
    private ImageView mPrev;
    private TextView mTitleOfSong;

    /**
     * isPlay mirrors the play/pause icon, not MediaPlayer state; onPlayClick toggles on it, while
     * isPlay() queries the player itself.
     */
    private boolean isPlay;
    /**
     * Controls stay disabled until the first play call enables them, so
     * next/previous/replay/shuffle never run with a null mPlayer or mSong.
     */
    private boolean firstTime = true;
    private boolean isShuffle;
    private boolean isReplay;

    private MediaPlayer mPlayer;
    private AssetFileDescriptor afd;
    private Handler mHandler;
    private String mSong;

    /**
     * Row index drawn highlighted by the adapter; -1 matches no row, so nothing is highlighted
     * before the first track.
     */
    private int selectedPosition = -1;
    /**
     * Position in milliseconds that resume() seeks to; written both by pause() and by every seek
     * bar change.
     */
    private int mPositionOfSeekBar;

    private RecyclerView mRecyclerView;
    private RecyclerViewAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.content_list, container, false);
        // Called after the view is inflated and inside onCreateView; the fragment's view does not
        // depend on it.
        super.onCreate(savedInstanceState);


        //получить список композиций в виде Items
        this.mContent = new MusicContent(getActivity());


        //упорядочить список композиций по имени
        Collections.sort(mContent.getItems(), (item, t1) -> item.getTitle().compareTo(t1.getTitle()));




        //handler для обновления ползунка
        mHandler = new Handler();


        //текста, которые отображают время проигрывания
        mTimeView = view.findViewById(R.id.time);
        mDurationView = view.findViewById(R.id.duration);


        //инициализация прогресс бара
        mSeekBar = view.findViewById(R.id.progress);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            //метод, срабатывающий при изменении значения
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mPlayer != null) {
                    // A user drag cancels pending message 0, which is also the repeating runnable
                    // from useHandler, so the seek bar stops following playback during the drag.
                    if(fromUser) mHandler.removeMessages(0);
                    //установка позиции и времени верем значиниями со свекбара
                    mSeekBar.setProgress(progress);
                    mTimeView.setText(getSongTime(progress));
                    // Remaining time, e.g. duration 200000 ms at progress 50000 ms shows "-02:30".
                    mDurationView.setText("-" + getSongTime(mPlayer.getDuration() - progress));

                    mPositionOfSeekBar = progress;//запоминаем позицию прогресса
                }
            }

            //когда нажали
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            //когда отпустили
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the thumb always resumes playback, even if the track was paused before
                // the drag.
                resume();               //возобновить воспроизведение
                useHandler();           //запуск обновления ползунка

                mButton.setImageResource(R.drawable.ic_pause); //сменить иконку на паузу
                isPlay = true;
            }

        });

        mButton = view.findViewById(R.id.play);
        // The buttons are enabled only by the first play() call.
        mButton.setEnabled(false);
        mButton.setOnClickListener(v -> onPlayClick());

        mNext = view.findViewById(R.id.next);
        mNext.setEnabled(false);
        mNext.setOnClickListener(v -> nextSong(mSong));

        mPrev = view.findViewById(R.id.previous);
        mPrev.setEnabled(false);
        mPrev.setOnClickListener(v -> prevSong(mSong));

        //инициализация кнопки replay
        mReplay = view.findViewById(R.id.replay);
        mReplay.setEnabled(false);
        mReplay.setOnClickListener(v -> {
            //действие, если не в режиме повтора
            if(!isReplay) {
                isReplay = true;
                mReplay.setImageResource(R.drawable.ic_replay_2);
                mShuffle.setImageResource(R.drawable.ic_shuffle);
                Toast.makeText(getActivity(), "Включено повторение", Toast.LENGTH_SHORT).show();
                // Restarts the current track from the beginning in repeat mode; mSong must already
                // be set, which the disabled buttons guarantee.
                repeat(mSong);
            }
            //действие, если в режиме повтора
            else {
                isReplay = false;
                mReplay.setImageResource(R.drawable.ic_replay);
                Toast.makeText(getActivity(), "Отключено повторение", Toast.LENGTH_SHORT).show();
                // Turning repeat off restarts the current track from 0 in normal mode instead of
                // continuing where it was.
                play(mSong);
            }
        });

        //инициализация кнопки shuffle
        mShuffle = view.findViewById(R.id.shuffle);
        mShuffle.setEnabled(false);
        mShuffle.setOnClickListener(v -> {
            if(!isShuffle) {
                isShuffle = true;
                mShuffle.setImageResource(R.drawable.ic_shuffle_2);
                mReplay.setImageResource(R.drawable.ic_replay);
                Toast.makeText(getActivity(), "Включено рандомное проигрывание", Toast.LENGTH_SHORT).show();
                // Turning shuffle on switches to a random track at once, not when the current one
                // ends.
                random();
            }else {
                isShuffle = false;
                mShuffle.setImageResource(R.drawable.ic_shuffle);
                Toast.makeText(getActivity(), "Отключено рандомное проигрывание", Toast.LENGTH_SHORT).show();
                play(mSong);
            }
        });

        //установка счетчика композий
        TextView counter = view.findViewById(R.id.counter);
        counter.setText(mContent.getItems().size()+" песен");

        //установка строки, в которой будет отображаться название трека, которое играет сейчас
        mTitleOfSong = view.findViewById(R.id.titleOfSong);
        mTitleOfSong.setText("Выберите песню");


        //ДАЛЕЕ ИДЕТ ИНИЦИАЛИЗАЦИЯ СПИСКА ПЕСЕН
        // Set the adapter
        //and here you initialize a RecyclerView
        mRecyclerView = view.findViewById(R.id.tracks);


        //отключить вложенную прокрутку
        mRecyclerView.setNestedScrollingEnabled(false);

        // Row size is fixed, so list changes skip a full layout pass.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        //it will be an adapter of all list
        //and here you initialize an adapter with the list of music items
        mAdapter = new RecyclerViewAdapter(mContent.getItems());
        mRecyclerView.setAdapter(mAdapter);




        //и вернём ретурном сборный вью
        return view;
    }




    //метод воспроизведения
    public void play(String assetPath) {
        //действие, если первый запуск
        if(firstTime) {
            mButton.setEnabled(true);
            mNext.setEnabled(true);
            mPrev.setEnabled(true);
            mReplay.setEnabled(true);
            mShuffle.setEnabled(true);
            firstTime = false;
        }

        //действие, если в режиме повтора
        if(isReplay) {
            repeat(assetPath);
            return;
        }
        //действие, если в режиме рандом
        if(isShuffle) {
            random();
            return;
        }

        //если это первый запуск, то плеер будет null, поэтому создаём ему значение, а в в ином случае просто сбрасываем проигрыввание
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        } else {
            mPlayer.reset();
        }


        //запуск проигрывания с обработкой ошибок
        try {
            //открываем дескриптор файла из assets
            afd = getActivity().getAssets().openFd(assetPath);

            //устанавливаем получаенные данные в плеер
            //метод для назначения источника звука
            //состоит из: дескриптора файла, смещения и длины
            mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            // When a track ends, the next one in sorted order starts; after the last track
            // nextSong does nothing, so playback stops.
            mPlayer.setOnCompletionListener(mediaPlayer -> nextSong(assetPath)); //автовоспроизведение
            mPlayer.prepare(); //готовность к воспроизведению
            mPlayer.start();  //воспроизведение
        } catch (IOException e) {
            // On IOException playback does not start, yet the code below still runs and reads the
            // duration from the unprepared player.
            e.printStackTrace();
        }

        //установка значений ползунка
        mSeekBar.setMax(mPlayer.getDuration());
        mSeekBar.setProgress(0);

        useHandler();           //запуск обновления ползунка

        //устанавливаем переключатель, чтобы понимать что играет (и когда поставить паузу)
        isPlay = true;

        //меняем иконку на паузу
        mButton.setImageResource(R.drawable.ic_pause);

        //выключить повтор и рандом
        isReplay = false;
        mReplay.setImageResource(R.drawable.ic_replay);
        isShuffle = false;
        mShuffle.setImageResource(R.drawable.ic_shuffle);

        //запоминание позиции
        savePosition(assetPath);
    }

    //метод для воспроизведения следующего трека
    private void nextSong(String assetPath){
        // Matches by asset path; with duplicate paths the indexOf call finds the first match and
        // play can run more than once.
        for (MusicContent.MusicItem item : mContent.getItems()) {
            //если текущая строка соответствует строке из списка
            if (item.getAssetPath().equals(assetPath)) {
                //тогда получаем позицию в списке текущей песни
                int position = mContent.getItems().indexOf(item);
                // Nothing happens on the last track, so there is no wrap-around.
                if (position != mContent.getItems().size() - 1) { //(номер последнего элемента)
                    //и вызываем для следующего трека
                    play(mContent .getItems().get(position + 1).getAssetPath());
                }
            }
        }
    }

    //метод для воспроизведения предыдущего трека
    private void prevSong(String assetPath){
        for (MusicContent.MusicItem item : mContent.getItems()) {
            //если текущая строка соответствует строке из списка
            if (item.getAssetPath().equals(assetPath)) {
                //тогда получаем позицию в списке текущей песни
                int position = mContent.getItems().indexOf(item);
                // Nothing happens on the first track.
                if (position != 0) {
                    //и вызываем для предыдущего трека
                    play(mContent .getItems().get(position - 1).getAssetPath());
                }
            }
        }
    }
    
    //действие при нажатии на главную кнопку
    public void onPlayClick() {
        if (isPlay) {
            isPlay = false;
            pause();
            mButton.setImageResource(R.drawable.ic_play);
        }
        else {
            isPlay = true;
            resume();
            mButton.setImageResource(R.drawable.ic_pause);
        }
    }

    //метод для повтора текущего трека
    private void repeat(String assetPath) {

        //повторное прослушивание
        try {
            //открываем дескриптор файла из assets
            afd = getActivity().getAssets().openFd(assetPath);

            mPlayer.reset();
            mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            // Completion starts the same track again, so repeat continues until another mode or
            // track is chosen.
            mPlayer.setOnCompletionListener(mediaPlayer -> repeat(assetPath)); //запуск повторения
            mPlayer.prepare(); //готовность к воспроизведению
            mPlayer.start();  //воспроизведение
        } catch (IOException e) {
            e.printStackTrace();
        }
        mSeekBar.setMax(mPlayer.getDuration());
        mSeekBar.setProgress(0);

        useHandler();           //запуск обновления ползунка

        //устанавливаем переключатель, чтобы понимать что играет (и когда поставить паузу)
        isPlay = true;

        //выключить рандом
        isShuffle = false;

        //меняем иконку на паузу
        mButton.setImageResource(R.drawable.ic_pause);

        //запоминание позиции
        savePosition(assetPath);
    }

    //рандом
    private void random() {
        //получаем случайное значение (в пределах размера списка композиций)
        MusicContent.MusicItem item = mContent.getItems().get((int)(Math.random() * mContent.getItems().size()));
        mSong = item.getAssetPath(); //запавнием её в строку с текущей композицией


        try {
            afd = getActivity().getAssets().openFd(mSong);
            mPlayer.reset();
            mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();

            //после завершения композиции снова выбирается случайная
            mPlayer.setOnCompletionListener(mediaPlayer -> random());
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //осталось всё переустонвить
        mTitleOfSong.setText(item.getTitle());
        mSeekBar.setMax(mPlayer.getDuration());
        mSeekBar.setProgress(0);
        useHandler();

        //меняем иконку на паузу
        mButton.setImageResource(R.drawable.ic_pause);
        isPlay = true;

        //отключаем повтор
        isReplay = false;

        for (MusicContent.MusicItem item1 : mContent.getItems()) {
            if(item1.getAssetPath().equals(mSong)) {
                // Highlights and scrolls to the picked track, which play()'s savePosition would
                // otherwise do.
                selectedPosition = mContent.getItems().indexOf(item1);
                mAdapter.notifyDataSetChanged();

                //движение к текущему треку
                mRecyclerView.scrollToPosition(selectedPosition);
            }
        }
    }

    //метод для запоминания позиции текущего элемента ресайклера
    private void savePosition(String song){
        for (MusicContent.MusicItem item : mContent.getItems()) {
            //если текущая строка соответствует строке из списка
            if(item.getAssetPath().equals(song)) {
                //запоминаем позицию
                selectedPosition = mContent.getItems().indexOf(item);
                //перезагружаем адаптер для списка и отображаем название песни в строке "текущий трек"
                mAdapter.notifyDataSetChanged();
                mTitleOfSong.setText(item.getTitle());
                mSong = song;
            }
        }
    }

    //метод для паузы
    public void pause(){
        // Saves the position so resume() continues from the same point.
        mPositionOfSeekBar = mPlayer.getCurrentPosition();
        mPlayer.pause(); //метод из службы mediaPlayer для паузы
        mHandler.removeMessages(0); //удаляем сообщения с  handler'а
    }

    public void resume() {
        //если плеер не был проинициализирован, то вызываем метод play для первой композиции
        if (mPlayer == null) {
            // If nothing has played yet, starts the first track of the sorted list; this fails on
            // an empty list.
            play(mContent.getItems().get(0).getAssetPath());
        } else {
            //начинаем играть на позиции ползунка
            mPlayer.seekTo(mPositionOfSeekBar);
            //играем)
            mPlayer.start();
            useHandler();
        }
    }

    //метод, который постоянно обновляет позицию ползунка
    private void useHandler() {

        //обновление выполняется в UI-потоке активити
        Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //получаем текущую позицию проигрывания и устанавливаем её в ползунок
                int currentPosition = mPlayer.getCurrentPosition();
                mSeekBar.setProgress(currentPosition);

                //повторный запуск через handler
                // A delay of 0 reposts right away, so the seek bar is refreshed on every pass of
                // the main looper.
                mHandler.postDelayed(this, 0);
            }
        });
    }

    //метод, преобразующий милисекунды в минуты/секунды
    private String getSongTime(int milis) {

        // Minutes are not wrapped into hours, e.g. 3725000 ms gives "62:05"; the % 60000 has no
        // effect for int values.
        int min = (milis / 60000) % 60000;
        // Seconds within the minute, e.g. 125000 ms gives 5.
        int ss = (milis % 60000) / 1000;

        return String.format("%02d:%02d", min, ss);
    }


    //операции над списками

    //адаптер списка композиций
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

        //список
        private final List<MusicContent.MusicItem> mValues;

        //конструктор с аргументом списка
        RecyclerViewAdapter(List<MusicContent.MusicItem> items) {
            this.mValues = items;
        }


        //ViewHolder хранит в себе элементы RecyclerView для каждой отдельной записи
        class ViewHolder extends RecyclerView.ViewHolder {

            View mView;
            TextView mTitleView;
            TextView mDurationView;
            MusicContent.MusicItem mItem;
            ViewHolder(View view) {
                super(view);
                mView = view;
                // A row tap starts the track through play(), so the active mode's rules apply.
                mView.setOnClickListener(v -> {
                    mTitleOfSong.setText(mItem.getTitle());

                    mButton.setImageResource(R.drawable.ic_pause);
                    play(mItem.getAssetPath());
                });
                mTitleView = view.findViewById(R.id.title);
                mDurationView = view.findViewById(R.id.duration);
            }
        }


        //метод, который создаёт элемент RecyclerView, БЕЗ ОБРАБОТКИ
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.content_list_item, parent, false);
            return new ViewHolder(view);
        }


        //здесь заполняется содержимое каждого элемента по его позиции
        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // The selected row is drawn red; the color must be set in both branches because views
            // are recycled.
            if (selectedPosition == position) holder.mTitleView.setTextColor(Color.parseColor("#FD4848"));
            else holder.mTitleView.setTextColor(Color.WHITE);

            holder.mItem = mValues.get(position);
            holder.mTitleView.setText(mValues.get(position).getTitle());
            // Reads the metadata from the asset each time a row is bound.
            holder.mDurationView.setText(getDuration(holder.mItem.getAssetPath()));
        }


        //показать размер списка
        @Override
        public int getItemCount() {
            return mValues.size();
        }
    }

    //получение длительности трека из метаданных
    private String getDuration(String assetPath) {
        // If opening fails, durationString stays null and parseInt throws NumberFormatException.
        String durationString = null;
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        try {
            AssetFileDescriptor afd = getActivity().getAssets().openFd(assetPath);
            metaRetriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            durationString = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The retriever is released only when no exception occurs.
            metaRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return getSongTime(Integer.parseInt(durationString));
    }


    //проверка, играет ли сейчас музыка
    public boolean isPlay(){
        // Reports the player's actual state, so a paused track counts as not playing.
        if(mPlayer!=null) return mPlayer.isPlaying();
        else return false;
    }

    //освобождение плеера при уничтожении фрагмента
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released whether it plays, is paused or has ended; removing message 0 also
        // drops the seek-bar updater, which reposts itself as message 0.
        if(mPlayer!=null){
            mPlayer.release();
            mHandler.removeMessages(0);
        }
    }
}
