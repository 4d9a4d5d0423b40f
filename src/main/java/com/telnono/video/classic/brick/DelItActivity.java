/*
 * Runs a falling-brick shooting game in which each board row is a bit mask in isDelLine, and its
 * set bits match the cells with state 1. onCreate reads LEVEL and SPEED, seeds the top rows and
 * starts timeCounter. Each tick of timeCounter calls moveAll on the UI thread, which shifts every
 * row down and draws a random new top row. Holding the rotate button starts timerGun, which every
 * 300 ms clears the lowest brick in the gun's column. Holding the down button replaces timeCounter
 * with one five times faster, and both timers respect isPause.
 */
package com.telnono.video.classic.brick;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.telnono.video.classic.brick.common.AbstractActivity;
import com.telnono.video.classic.brick.entity.Gun_Main;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class DelItActivity extends AbstractActivity{
	
	private Gun_Main gun;
	private Timer timerGun;
	private int Score;
	/**
	 * Indexed by row, with bit j set when column j holds a brick; shots subtract bits and moveAll
	 * shifts whole masks.
	 */
	public int isDelLine[];//判断是否需要消去 20行，每一行都有十个格子
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
		//获得难度及速度设置
		Intent intent = getIntent();
		level = intent.getIntExtra("LEVEL",1);
		speed = intent.getIntExtra("SPEED",1);
		// Tick length in milliseconds: SPEED 1, the default when the intent carries no value,
		// gives 2400 and SPEED 10 gives 1500.
		timePeriod = 2500-speed*100;
		initBasicView();
		
		//初始化控制面板、底板、初始化喇叭等
		initView();
        
		//初始化游戏界面，各种图片等
		initScreen();
		
		//在游戏开始前显示初始方块
		initDisplayBegin();
		
		//设置初始数据：分数等
		initStart();
		
		// 让timer以timePeriod速率就行
		initCounter();
		
		initAdView();
    }
    
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.play_left_btn:
				// Moves are ignored while paused; -1 is one column left and 1 is one column right.
				if(!isPause){
            		gun.moveGun(cell,-1);
            		}       
				break;
			case R.id.play_right_btn:
				if(!isPause){
					gun.moveGun(cell,1);
            		}
				break;
			case R.id.play_start_btn:
				if(isPause){
					doResume();
				}else{
					doPause();
				}
				break;
			case R.id.play_mute_btn:
				changeSoundMode();
				break;
			case R.id.play_onoff_btn:
				showAlertForExit();
				return;
				
		}
	}
    
    @SuppressLint("ClickableViewAccessibility")
	@Override
	protected void initView(){
    	//显示最高分
    	tvHiScore.setText(String.valueOf(sharedPref.getHiScore(5)));
    	
    	//向下移动按钮
    	final Button btDown = (Button)findViewById(R.id.play_down_btn);
    	
    	btDown.setOnTouchListener(new View.OnTouchListener(){
    		
    		@Override
			public boolean onTouch(View v,MotionEvent event){
				boolean handled = false;
				if(!isPause){
					// The old timer is cancelled before a new one starts so that two timers never
					// both call moveAll. A press restarts at a fifth of the period (2400 ms
					// becomes 480 ms) and a release restores it, and because the new timer has no
					// delay each change also moves the rows once at once.
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						
						//设置移动速度，为默认的1/5
						timePeriodNow = timePeriod/5;
						btDown.setBackgroundResource(R.drawable.brick_button_press);
						//取消原来默认速度的timer
						timeCounter.cancel();
						//返回新的时间间隔速度的timer
						initCounter();
						handled = true;
					}else if(event.getAction()==MotionEvent.ACTION_UP){
						btDown.setBackgroundResource(R.drawable.brick_button);
						timePeriodNow = timePeriod;
						timeCounter.cancel();
						initCounter();
					}
				}
				return handled;
    		}
    	});
    	
    	//旋转炮台
    	final Button btRotate = (Button)findViewById(R.id.play_rotate_btn);
    	
    	btRotate.setOnTouchListener(new View.OnTouchListener(){
    		@Override
			public boolean onTouch(View v,MotionEvent event){
    			boolean handled = false;
    			// Only a press waits for play: a release or a cancel always ends the shots.
    			if(!isPause || event.getAction()!=MotionEvent.ACTION_DOWN){

					if(event.getAction()== MotionEvent.ACTION_DOWN){
						btRotate.setBackgroundResource(R.drawable.brick_button_press);
						doGun();
						handled = true;
					}else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL){
						btRotate.setBackgroundResource(R.drawable.brick_button);
						timerGun.cancel();
					}
    			}
				return handled;
    		}
    	});
    	// Created here so the first press in doGun and a release before any press both have a
    	// timer to cancel.
    	timerGun = new Timer();
    }
    
    private void initStart(){
    	timePeriodNow = timePeriod;
    	// The gun is built on the same cell grid that moveAll and doGun update.
    	gun = new Gun_Main(cell);
    	Score = 0;
    }
    
    //炮台射击的Timer
  	private void doGun(){
  		// A cancelled Timer cannot be scheduled again, so each press builds a new one. Shots
  		// repeat every 300 ms, none while paused, until ACTION_UP or ACTION_CANCEL.
  		timerGun.cancel();
  		timerGun = new Timer();
  		timerGun.schedule(new TimerTask(){
  			@Override
  			public void run(){
  				runOnUiThread(new Runnable(){
  					@Override
  					public void run(){	
						if(isPause){
							return;
						}
						// Scans up from row 17 so a shot removes only the nearest brick in the
						// gun's column. Subtracting the bit keeps the mask matching the cells:
						// mask 5 (columns 0 and 2) with the gun at column 2 becomes 1.
						for(int i=17; i>=0; i--){
							if(cell[i][gun.position].state == 1){//该位置是方块，进行消去
								cell[i][gun.position].setState(-1);
								isDelLine[i] -= 1 << gun.position;//删除
								addScore(10);
								playSound(R.raw.blocksound);
								break;
							}
						}    
  					}
  			});
  		}	
  		},0,300);
  	}  
    
    //设置Timer,让方块一行一行向下移动
	@Override
	protected void initCounter(){
		timeCounter = new Timer();
		timeCounter.scheduleAtFixedRate(new TimerTask(){
			@Override
			public void run(){
				runOnUiThread(new Runnable(){
					@Override
					public void run(){
						moveAll();
					}
				});
			}
		},0,timePeriodNow);
	}
	
	//一行一行移动，判断是否结束等
	private void moveAll(){
		//若是游戏结束
		if(isDelLine[17] > 0){
			// A brick still in row 17 before the shift ends the game, though the shift below still
			// runs.
			doGameOver();
		}
		int i,j;
		//所有行向下移动
		for(i=17; i>0; i--){
			// Works bottom up so each row reads its upper neighbour before that neighbour is
			// overwritten, then redraws the row's cells from the copied mask.
			isDelLine[i] = isDelLine[i-1];
			for(j=0; j<numberJ; j++){
				if((isDelLine[i] & (1 << j)) == 0){
					cell[i][j].setState(-1);
				}else{
					cell[i][j].setState(1);
				}
			}
		}
		//最上面产生新的数据变换
		isDelLine[0] = new Random().nextInt(1023);
		//根据数据获取方格
		for(j=0; j<numberJ; j++){
			// The new top mask is random from 0 to 1022, so the ten low bits are never all set.
			if((isDelLine[0] & (1 << j)) != 0){
				//放方格
				cell[0][j].setState(1);
			}else{
				cell[0][j].setState(-1);
			}
		}
		if(isDelLine[18] > 0){//这是游戏结束的状态
			doGameOver();
		}
	}

    @Override
	protected void onPause() {
		// Pauses the game whenever the activity leaves the foreground.
		doPause();
		super.onPause();
	}
   
  	//初始显示一行一行向下移动的地图
	private void initDisplayBegin(){
		isDelLine = new int[numberI];
		
		int i,j;
		
		for(i=0; i<numberI; i++){
			isDelLine[i] = 0;
		}
		
		//按照难度等级初始化isDelLine
		for(i=0; i<level; i++){
			// Seeds the top LEVEL rows with random masks; LEVEL 3 fills rows 0 to 2 and every
			// other row stays 0.
			isDelLine[i] = new Random().nextInt(1023);
			//根据新数字生成相应的格子
			for(j=0; j<numberJ; j++){
				if((isDelLine[i] & (1 << j)) != 0){
					//下面这一句中的值，与二级制从低位到高位存在镜像关系
					cell[i][j].setState(1);
				}
			}
		}
	}
	
	//添加分数并更新textView
	private void addScore(int points) {
		// Score restarts with each game; the best score is kept in slot 5 of sharedPref and its
		// label updates as soon as it is beaten.
		Score += points;
		tvScore.setText(String.valueOf(Score));
		if (Score > sharedPref.getHiScore(5)) {
			sharedPref.setHiScore(Score, 5);
			tvHiScore.setText(String.valueOf(sharedPref.getHiScore(5)));
    	}
    }
}
