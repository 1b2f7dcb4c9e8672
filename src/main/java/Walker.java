/*
 * Moves a creature across the level's tile grid one 20-pixel tile at a time, turning when blocked,
 * and keeps its current tile marked in map.tiles. update runs once per tick. In moveState 0 it
 * checks the tile ahead and, if that tile is free, sets moveState to the direction so that advance
 * steps 2 pixels per tick up to the next tile boundary. markTrail then writes 90 into the occupied
 * tile and clears the tile left behind. States 9 to 12 play a timed animation, may change the
 * player's state when a neighbouring tile holds 100, and then pick a new direction.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Walker {

    //标识宠物的坐标属性,宽,高
    int pixelX;
    int pixelY;
    int width;
    int height;
    
    //标识宠物的行列属性
    int row;
    int col;
    
    //宠物状态
    int moveState;
    
    //宠物朝向
    int direction;
   
    /**
     * moving is set when a state from 9 to 12 finishes and is cleared later through flashTimes.
     * stopped records that the wait in those states has run out and their animation was switched.
     */
    boolean moving;
    boolean stopped;
    int waitTimes;		//等待时间
    int flashTimes;
    
    
    //宠物动画
    AnimationPlayer anim;
    //主地图
    Level map;
    public String pmTag;

    public Walker(Level map, int row, int col, int direction, AnimationData animData, Image[] frameImages) {
        this.map = map;
        this.row = row;
        this.col = col;
        this.pixelX = col * 20;
        this.pixelY = row * 20;
        this.width = 20;
        this.height = 20;
        waitTimes = 0;
        flashTimes = 0;
        count = 0;
        
         anim =new AnimationPlayer(animData,frameImages,0);

        moveState = 0;
       
        this.direction = direction;

   
        moving = false;
        stopped =false;
        anim.setAnimation(0, 0);
    }

    //渲染宠物
    public final void draw(Graphics g) {
        // Draws only when the 20 by 20 box overlaps the 176 by 208 view that starts at map.scrollX
        // and map.scrollY, converting world to view coordinates before the fixed offset is added.
        if(pixelX < map.scrollX + 176 && pixelX + width > map.scrollX && pixelY < map.scrollY + 208 && pixelY + height > map.scrollY)
        {
            anim.draw(g, pixelX - map.scrollX + 12, pixelY - map.scrollY + 14);
        }
    }
    
    /*作用:宠物在路点处标识为走过的路点
     *参数:int x,int y是宠物移动时的坐标.
     *返回值:void.
     */ 
    private void markTrail(int x,int y)
    {
    	
        // The coordinate is snapped to the tile being entered: moving up or left rounds down,
        // moving down or right rounds up. For example, moving down to y 42 gives 60 and row 3, and
        // the tile above, row 2, is reset to 0 unless it holds 100.
        switch(direction)
        {
        case 1:                  //上
        	if (y%20!=0) y= y-y%20;
        	map.tiles[y / 20][x / 20] = 90;
            row = y/20;
            col = x/20;
            if(map.tiles[y / 20 + 1][x / 20] != 100)
            {
                map.tiles[y / 20 + 1][x / 20] = 0;//回复为0
            }
            return;

        case 2:                 //下
        	if (y%20!=0) {y=y+20-y%20;}
        	map.tiles[y / 20][x / 20] = 90;
            row = y/20;
            col = x/20;
            if(map.tiles[y / 20 - 1][x / 20] != 100)
            {
                map.tiles[y / 20 - 1][x / 20] = 0;//回复为0                 
            }
            return;
            

        case 3:            //左
        	if (x%20!=0) x=x-x%20;
        	map.tiles[y / 20][x / 20] = 90;
            row = y/20;
            col = x/20;
            if(map.tiles[y / 20][x / 20 + 1] != 100)
            {
                map.tiles[y / 20][x / 20 + 1] = 0;//回复为0                 
            }
            return;

        case 4:      //右
            if (x%20!=0) x=x+20-x%20;
        	map.tiles[y / 20][x / 20] = 90;
        	row = y/20;
        	col = x/20;
            if(map.tiles[y / 20][x / 20 - 1] != 100)
            {
                map.tiles[y / 20][x / 20 - 1] = 0;//回复为0                
            }
            return;
        }
    
    }
    
    //作用:移动一步
    private void advance() {
    
        // Steps 2 pixels per call, so from a tile boundary it reaches the next one in 10 calls and
        // drops back to moveState 0. Reaching the boundary exactly needs the coordinate to start
        // an even distance from it.
        if(direction == 3)
        {
            pixelX--;
            pixelX--;
            if(pixelX % 20 == 0)
            {
                moveState = 0; //到达路点时恢复状态为0,可转向,不再移动
                anim.setAnimation(0, 0);//设为静止
                return;                
            }
        } else
        {
            if(direction == 4)
            {
                pixelX++;
                pixelX++;
                if(pixelX % 20 == 0)
            	{
                    moveState = 0;
                    anim.setAnimation(0, 0);
                    return;
                }
            } else
            {
                if(direction==1 )
                {
                    pixelY--;
                    pixelY--;
                    if(pixelY % 20 == 0)
                    {
                        moveState = 0;
                        anim.setAnimation(0, 0);
                        return;
                    }
                } else if(direction ==2)
                {
                    pixelY++;
                    pixelY++;
                    if(pixelY % 20 == 0)
                    {
                        moveState = 0;
                        anim.setAnimation(0, 0); 
                    }
                    return;
                }
            }
        }
    }
    
    /**
     * Counts ticks spent blocked in moveState 0. After more than 5, a new direction is drawn from
     * map.randomInt(4) + 1 and the count restarts.
     */
    int count;
    //宠物运动状态判断,并将宠物的各种状态设好
    public final void update() {
        switch(moveState) {
        case 0:   
        	//判断宠物当前走向,并将状态设为下次行走状态

        	if(direction==3){  //左
                if(canMoveLeft(pixelX, pixelY)) {
                    direction = 3;
                    moveState = 3;
                    anim.setAnimation(0, 0);
                }
                else 
                {                
                	count += 1;
                	if(count > 5) 
                	{
                		direction = map.randomInt(4) + 1;
                		count = 0;
                	}
                }
            }
        	else if(direction ==2) {  //下
        	        if(canMoveDown(pixelX, pixelY)) {
                        direction = 2;
                        moveState = 2;
                        anim.setAnimation(1, 0);
        	        	}
        	        else {
        	        	count += 1;
        	            if(count > 5) {
        	            	direction = map.randomInt(4) + 1;
                    		count = 0;
           	            }
        	        	 }
            }
        	else if(direction==4){  //右
                if(canMoveRight(pixelX, pixelY)) {
                    direction = 4;
                    moveState = 4;
                    anim.setAnimation(0, 0);
                }
                 else {
                	 count += 1;
                     if(count > 5) {
                    	 direction = map.randomInt(4) + 1;
                      	count = 0;
                     } 
        }
            }
        	else if(direction ==1) {  //上
        	        if(canMoveUp(pixelX, pixelY)) {
                        direction = 1;
                        moveState = 1;
                        anim.setAnimation(1, 0);
                       
        	        	}
        	        else {
        	        	count += 1;
        	            if(count > 5) {
        	            	direction = map.randomInt(4) + 1;
                    		count = 0;
           	            } 
        	        }
            
            }else{ direction =3;count = 0;}
    
        	anim.update();
        	break;

        // States 1 to 4 only advance the animation inside the switch; the movement itself happens
        // after the switch.
        case 1://上
            anim.update();
       	break;

        case 2://下
            anim.update();
        	break;

        case 3://左
            anim.update();
       		break;
       	
        case 4://右
            anim.update();
       		break;
       	case 9:
       		// waitTimes counts up until it passes 10; the animation then switches once, and
       		// stopped freezes the counter. When the animation reaches frame 11, a 100 on the left
       		// tile puts the player in state 17. The walker then turns, preferring right, then
       		// down, then up, and falling back to left, and returns to moveState 0.
       		if (!stopped)
            {
            	waitTimes++;
            }
       			if(waitTimes > 10)
       			{
       				stopped = true;
       				anim.setAnimation(2, 0);
       				waitTimes = 0;
       			}
       			if(anim.frameIndex == 11)
                {
       				if (map.tiles [pixelY/20][pixelX/20-1] == 100) {
                		map.player.state = 17;
                        map.player.moving = false;
                        map.anim.setAnimation(10, 1);
                	}
       				if(map.tiles[pixelY / 20][pixelX / 20 + 1] == 0)// 右
                    {
                        direction = 4;
                    } else
                    {
                        if(map.tiles[pixelY / 20 + 1][pixelX / 20] == 0) // 下
                        {
                            direction = 2;
                        }else
                          if(map.tiles[pixelY / 20 - 1][pixelX / 20] == 0) // 上
                        {
                            direction = 1;
                        } else 
                         {
                            direction = 3;
                        }
                    }
                    moveState = 0;
                    anim.setAnimation(0, 0);
                    moving = true;
                    stopped = false;
                }
                anim.update();
       		break;
       	case 10:
            // State 10 mirrors state 9 for the right side: it tests the right tile for 100 and
            // prefers left, then down, then up, falling back to right.
            if(!stopped)
            	waitTimes++;           	
            
            if(waitTimes > 10)
            {
            	stopped = true;
            	anim.setAnimation(3, 0);
            	waitTimes = 0;
            }
            
            if(anim.frameIndex == 11)
            {
            	if (map.tiles [pixelY/20][pixelX/20+1] == 100) {
            		map.player.state = 17;
                    map.player.moving = false;
                    map.anim.setAnimation(10, 1);
            	}
                if(map.tiles[pixelY / 20][pixelX / 20 - 1] == 0)// 左
                {
                    direction = 3;
                }                  
                else 
                   if(map.tiles[pixelY / 20 + 1][pixelX / 20] == 0) // 下
                {
                    direction = 2;
                } 
                else
                  if(map.tiles[pixelY / 20 - 1][pixelX / 20] == 0) // 上
                {
                    direction = 1;
                }else
                	 {
                    direction = 4;
                }
                moveState = 0;
                anim.setAnimation(0, 0);
                moving = true;
                stopped = false;
            }
           
            anim.update();            
       		break;
       	case 11: //上

    		// State 11 tests the tile above for 100 and prefers down, then left, then right,
    		// falling back to up.
    		if (!stopped)
            {
            	waitTimes++;
            }
       			if(waitTimes > 10)
       			{
       				stopped = true;
       				anim.setAnimation(5, 0);
       				waitTimes = 0;
       			}
       			if(anim.frameIndex == 11)
                {
       				if (map.tiles [pixelY/20-1][pixelX/20] == 100) {
                		map.player.state = 17;
                        map.player.moving = false;
                        map.anim.setAnimation(10, 1);
                	}
       				
       				if(map.tiles[pixelY / 20 + 1][pixelX / 20] == 0) // 下
                    {
                        direction = 2;
                    } else
                    {
                        if(map.tiles[pixelY / 20][pixelX / 20 - 1] == 0)// 左
                        {
                            direction = 3;
                        }                  
                        else if(map.tiles[pixelY / 20][pixelX / 20 + 1] == 0)// 右
                        {
                            direction = 4;
                        } else 
                         {
                            direction = 1;
                        }
                    }
                    moveState = 0;
                    anim.setAnimation(0, 0);
                    moving = true;
                    stopped = false;
                }
                anim.update();
    		break;


      	case 12: // 下
    		// State 12 tests the tile below for 100 and prefers up, then left, then right, falling
    		// back to down.
    		if (!stopped)
            {
            	waitTimes++;
            }
       			if(waitTimes > 10)
       			{
       				stopped = true;
       				anim.setAnimation(4, 0);
       				waitTimes = 0;
       			}
       			if(anim.frameIndex == 11)
                {
       				if (map.tiles [pixelY/20+1][pixelX/20] == 100) {
                		map.player.state = 17;
                        map.player.moving = false;
                        map.anim.setAnimation(10, 1);
                	}
       				if(map.tiles[pixelY / 20 - 1][pixelX / 20] == 0)// 上
                    {
                        direction = 1;
                    } else
                    {
                        if(map.tiles[pixelY / 20][pixelX / 20 - 1] == 0)// 左
                        {
                            direction = 3;
                        }                  
                        else if(map.tiles[pixelY / 20][pixelX / 20 + 1] == 0)// 右
                        {
                            direction = 4;
                        } else 
                        {
                            direction = 2;
                        }
                    }
                    moveState = 0;
                    anim.setAnimation(0, 0);
                    moving = true;
                    stopped = false;
                    
                }
                anim.update();
    		break;

        }
        // Only states 1 to 4 move. advance runs before markTrail so the trail is written at the
        // new pixel position, and markTrail still runs on the tick when advance has just reset
        // moveState to 0, because direction is unchanged.
        if(moveState != 9 && moveState != 11 && moveState != 10 && moveState != 12)       
            if(moveState != 0)       
            { 
            	advance();     //移动
            	markTrail(pixelX, pixelY);                  
            }
        if(moving)//攻击后计时
        {
            flashTimes++;
            // moving is cleared on the 81st counted tick, and flashTimes restarts from 0 for the
            // next time.
            if(flashTimes > 80)
            {
                moving = false;
                flashTimes = 0;
            }
        }
    }

    /**
     * An unaligned x is first rounded up to the next boundary, so a walker partway across a tile
     * tests the tile left of the one it is entering. For example, x 45 becomes 60 and column 2 is
     * checked.
     */
    private boolean canMoveLeft(int x, int y) {

        boolean flag = false;
        if(x % 20 != 0)
        {
            x = (x + 20) - x % 20;
        }        
        if(map.tiles[y / 20][x / 20 - 1] == 0)//判断左边是否是空地
        {
            
        	flag = true;        
        }
        return flag;
    }

    /**
     * Tests the column right of x / 20 without any rounding.
     */
    private boolean canMoveRight(int x, int y) {

        boolean flag = false;
        if(map.tiles[y / 20][x / 20 + 1] == 0)//判断右边是否是空地
        {
        	flag = true;
        }
        
        return flag;
    }

    /**
     * As in canMoveLeft, an unaligned y is rounded up before the row above is tested.
     */
    private boolean canMoveUp(int x, int y) { 
        boolean flag = false;        
        if(y % 20 != 0)
        {
            y = (y + 20) - y % 20;
        }
        if(map.tiles[y / 20 - 1][x / 20] == 0)//判断上面是否是空地
        {
        	flag = true;
        }
             
        return flag;
    }

    /**
     * Tests the row below y / 20 without any rounding.
     */
    private boolean canMoveDown(int x, int y) {
    	  boolean flag = false;
          if(map.tiles[y / 20 + 1][x / 20] == 0) //判断下边是否是空地
          {
          	flag = true;
          }
          return flag;
    }
    
        

}
