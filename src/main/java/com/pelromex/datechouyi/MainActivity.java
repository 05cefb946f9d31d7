/*
 * Lets the user pick a date, maps it to one entry of the chouyi string array, and can append the
 * result to history.txt, which HistoryActivity shows and clears. The draw button stores the chosen
 * index in selectNumber and raises saveFlag, and the save button reads both, so a draw must come
 * first. Lowering the flag after a successful write keeps one draw from being appended twice.
 * Because the date alone seeds the generator, the same date always yields the same entry.
 */
package com.pelromex.datechouyi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.Random;

public class MainActivity extends Activity {
  private Context context;
  private Button historyButton;
  private Button doButton;
  private Button saveResultButton;
  private TextView resultTextView;
  private DatePicker selectDatePicker;
  /**
   * Loaded from resources in onCreate; it must hold at least 64 entries, since the draw indexes 0
   * through 63.
   */
  private String[] chouyi;
  private boolean saveFlag;
  private String historyFileName;
  private File historyFile;
  private int selectNumber;
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    // 把 Context 存起來，供 inner class 裡的 Toast 與 Intent 使用。
    context = this;
    // 然後是把那些 Widget 透過 findViewById 取得，並存在那些變數裡面
    selectDatePicker = findViewById(R.id.selectDatePicker);
    historyButton = findViewById(R.id.historyButton);
    doButton = findViewById(R.id.doButton);
    saveResultButton = findViewById(R.id.saveResultButton);
    resultTextView = findViewById(R.id.resultTextView);
    historyFileName = "history.txt";
    historyFile = new File(getFilesDir(), historyFileName);
    // 讀取資源檔中的卦辭並暫存在這裡
    chouyi = getResources().getStringArray(R.array.chouyi);
    // 是否可以儲存的旗標，預設值是不能儲存
    saveFlag = false;
    
    // 接下來就開始寫那些 Widget 是要產生怎樣的反應，然後把它們分別利用 setOnClickListener 把它們的反應的 Listener 丟進去。
    historyButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        Intent historyIntent = new Intent(context, HistoryActivity.class);
        startActivity(historyIntent);
      }
    });
    
    doButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // 用選擇的日期建立 Date 物件
        Date date = new Date(selectDatePicker.getYear() - 1900, selectDatePicker.getMonth(), selectDatePicker.getDayOfMonth());
        // 以日期的毫秒數做為亂數種子，取出 0 到 63 的卦號
        selectNumber = (int) (new Random(date.getTime()).nextFloat() * 64);
        // 把方才取出來的卦辭丟到結果上
        resultTextView.setText(chouyi[selectNumber]);
        // 把旗標改成可以存入記錄檔案的狀態
        saveFlag = true;
      }
    });
    
    saveResultButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // 判斷是否可以儲存，否則顯示沒有儲存的理由。
        if(!saveFlag)
        {
          Toast.makeText(context, "這個卦已經存過了！或是您還沒卜卦！", Toast.LENGTH_SHORT).show();
        }
        else
        {
          // 格式化儲存的日期文字
          String selectDate = selectDatePicker.getYear() + "年" + (selectDatePicker.getMonth() + 1) + "月" + selectDatePicker.getDayOfMonth() + "日";
          // 取得要儲存的卦辭文字
          String selectChouyi = chouyi[selectNumber];
          // 用來記錄檔案中所有的字串
          StringBuilder fileContent = new StringBuilder();
          // 讀取檔案
          try
          {
            // 記錄檔案內容的暫存
            String lineContent;            
            // The file is read in full and then rewritten instead of being opened in append mode.
            // If it does not exist yet, the content is just the new record, and the output stream
            // below creates the file.
            if(historyFile.exists())
            {
              FileInputStream in = new FileInputStream(historyFile);
              // 透過 InputStreamReader 把檔案串流交給 BufferedReader 逐行讀取
              BufferedReader reader = new BufferedReader(new InputStreamReader(in));
              while((lineContent = reader.readLine()) != null)
                fileContent.append(lineContent + "\n"); // 把讀出來的字串加到目前字串的結尾，並且加上一行新行。
              reader.close();
            }
            // 把本次的結果加到原有的結果上。
            fileContent.append(selectDate + "----" + selectChouyi + "\n");
            // 把整份新的寫到檔案裡面
            FileOutputStream out = new FileOutputStream(historyFile);
            // 透過 OutputStreamWriter 把檔案串流交給 BufferedWriter 寫入
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out));
            writer.write(fileContent.toString());
            writer.close();         
          }
          catch(IOException e)
          {
            System.err.println(e);
            // 儲存失敗時保留旗標，讓使用者可以再存一次。
            Toast.makeText(context, "卦辭儲存失敗", Toast.LENGTH_SHORT).show();
            // Returning here skips the flag reset below, so the same draw can be saved again.
            return;
          }
          // 在執行完儲存後，把旗標調回成不能儲存的狀態。
          saveFlag = false;
          Toast.makeText(context, "卦辭已經存入記錄檔", Toast.LENGTH_SHORT).show();
        }
      }
    });
  }
}
