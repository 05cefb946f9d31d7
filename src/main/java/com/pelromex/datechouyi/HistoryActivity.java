/*
 * Shows the saved history kept in history.txt under the app's files directory, which is the same
 * file MainActivity appends to. onCreate reads the whole file once into the text view, or shows a
 * toast if the file has never been written. The clear button truncates the file and blanks the
 * view, and the return button starts MainActivity. Because the file is read only at creation,
 * entries saved elsewhere appear only when this activity is created again.
 */
package com.pelromex.datechouyi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

public class HistoryActivity extends Activity {
	private Context context;
	private TextView historyTextView;
	private Button clearHistoryButton;
	private Button returnButton;
	private File historyFile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  setContentView(R.layout.history_activity);
		  context = this;
		  clearHistoryButton = findViewById(R.id.clearHistoryButton);
		  returnButton = findViewById(R.id.returnButton);
		  historyTextView = findViewById(R.id.historyTextView);
		  // 記錄儲存的檔名
		  historyFile = new File(getFilesDir(), "history.txt");
		  // 用來記錄檔案中所有的字串
		  StringBuilder fileContent = new StringBuilder();
		  // A missing file means nothing has been saved yet. After a clear the file still exists
		  // but is empty, so this branch no longer fires and the view simply stays blank.
		  if(!historyFile.exists())
		  {
		    Toast.makeText(context, "還沒有儲存卦辭", Toast.LENGTH_SHORT).show();
		  }
		  else
		  {
		    // 讀取檔案
		    try
		    {
		      // 記錄檔案內容的暫存
		      String lineContent;
		      FileInputStream in = new FileInputStream(historyFile);
		      // 透過 InputStreamReader 把檔案串流交給 BufferedReader 逐行讀取
		      BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		      // readLine drops each line terminator, so one "\n" is added back per line, leaving
		      // every line, the last included, ending in a newline.
		      while((lineContent = reader.readLine()) != null)
		        fileContent.append(lineContent + "\n"); // 把讀出來的字串加到目前字串的結尾，並且加上一行新行。
		      reader.close();
		      historyTextView.setText(fileContent.toString());
		    }
		    catch (IOException e)
		    {
		      System.err.println(e);
		    }
		  }
		  
		  clearHistoryButton.setOnClickListener(new View.OnClickListener()
		  {
		    @Override
		    public void onClick(View view)
		    {
		      // 判斷紀錄檔案有沒有存在
		      if(!historyFile.exists())
		      {
		        Toast.makeText(context, "紀錄還沒有建立", Toast.LENGTH_SHORT).show();
		      }
		      else
		      {
		        try
		        {
		          // Opening the stream without append mode truncates the file to zero length,
		          // which is what clears the history; writing the empty string adds nothing.
		          FileOutputStream out = new FileOutputStream(historyFile);
		          // 透過 OutputStreamWriter 把檔案串流交給 BufferedWriter，寫入空字串以清空紀錄
		          BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out));
		          writer.write("");
		          writer.close();
		          historyTextView.setText("");
		        }
		        catch(IOException e)
		        {
		          System.err.println(e);
		        }
		      }
		    }
		  });
		  
		  returnButton.setOnClickListener(new View.OnClickListener()
		  {
		    @Override
		    public void onClick(View view)
		    {
		      // Starts a new MainActivity instance instead of finishing this one.
		      Intent returnMainIntent = new Intent(context, MainActivity.class);
		      startActivity(returnMainIntent);
		    }
		  });
	}
}
