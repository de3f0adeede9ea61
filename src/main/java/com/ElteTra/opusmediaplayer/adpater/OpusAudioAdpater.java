/*
 * Lists Opus audio files in a RecyclerView, one row per path in the given list, showing name,
 * last-modified date, size and a favourite icon read from the database. Each row's play button
 * drives one shared OpusPlayer. The adapter tracks the playing row through playState and
 * playing_holder, starts playback via OpusPlayer(), then updatePlayer polls the player each second
 * to move that row's seek bar. Tapping a row opens OpusPlayerActivity, and the overflow menu
 * shares, renames or deletes the file, after which MainActivity is asked to refresh. Handlers
 * capture the row's position when bound and look up file_list at that index when they run.
 */
package com.ElteTra.opusmediaplayer.adpater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ElteTra.opusmediaplayer.R;
import com.ElteTra.opusmediaplayer.db.DatabaseAccess;
import com.ElteTra.opusmediaplayer.ui.MainActivity;
import com.ElteTra.opusmediaplayer.ui.OpusPlayerActivity;
import com.ElteTra.opusmediaplayer.utils.util;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import top.oply.opuslib.OpusPlayer;

public class OpusAudioAdpater extends RecyclerView.Adapter<OpusAudioAdpater.MyViewHolder> {
    /**
     * Holds the view inflated most recently in onCreateViewHolder; each row keeps its own
     * reference through its holder.
     */
    View itemView;
    ArrayList<String> file_list;
    Context context;
    // 0 while no row plays, else the playing row's position + 1
    int playState = 0;
    /**
     * Holder of the playing row, used to hide its player panel and restore its play icon when
     * another row starts; it is meaningful only while playState is not 0.
     */
    MyViewHolder playing_holder;
    /**
     * Fetched lazily from OpusPlayer.getInstance() on the first play tap and reused for every row
     * afterwards, so pause acts on whatever that instance is playing.
     */
    private OpusPlayer opusPlayer = null;
    String File_Path;

    /**
     * Set when playback starts and cleared when the polling loop sees the player stop;
     * updatePlayer reads position and duration only while it is true.
     */
    boolean is_playing = false;
    public OpusAudioAdpater(ArrayList<String> file_list,Context context) {
        this.file_list=file_list;
        this.context=context;
    }

    @Override
    public OpusAudioAdpater.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        itemView=LayoutInflater.from(parent.getContext()).inflate(R.layout.opusaudioadpater,parent,false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // File_Path is an adapter-wide field: binding sets it to the row bound last, and a play tap
        // to the tapped row.
        File_Path = file_list.get(position);
        /////////////get and set file name////////////////

        final String Name=File_Path.substring(File_Path.lastIndexOf("/")+1);
        holder.textView_title.setText(Name);
        ////////////////get and set date last modified//////////////////
        File file = new File(file_list.get(position));
        // The pattern gives a two-digit day, the full month name and a four-digit year, formatted
        // in the default locale.
        DateFormat simple = new SimpleDateFormat("dd-MMMM-yyyy");
        Date date= new Date(file.lastModified());
        String time=simple.format(date);
        holder.last_modified_date.setText(time);
        ///////////////play///////////
        holder.img_play.setImageDrawable(context.getResources().getDrawable(R.drawable.play));
        holder.img_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MainActivity.count is a static tap counter: once it passes 4 it resets to 0 and
                // this tap shows an interstitial instead of toggling playback, so counting from 0
                // the fifth tap plays nothing.
                MainActivity.count++;
                if (MainActivity.count>4){
                    MainActivity.count=0;
                    if(context instanceof MainActivity){
                        ((MainActivity)context).displayInterstitial();
                    }
                }else {
                // A tap on the playing row pauses it. A tap on any other row starts that row and
                // resets the row that was playing.
                if (playState != position + 1) {
                    // No earlier row needs resetting while playState is 0; otherwise
                    // playing_holder is that row's holder.
                    if (playState != 0) {
                        playing_holder.lay_for_player.setVisibility(View.GONE);
                        playing_holder.img_play.setImageDrawable(context.getResources().getDrawable(R.drawable.play));
                    }
                    holder.lay_for_player.setVisibility(View.VISIBLE);
                    holder.img_play.setImageDrawable(context.getResources().getDrawable(R.drawable.pause));
                    // Storing position + 1 keeps row 0 apart from the idle value 0; for example,
                    // tapping row 2 sets playState to 3.
                    playState = position + 1;
                    playing_holder = holder;
                    File_Path = file_list.get(position);
                    OpusPlayer(holder);
                    opusPlayer.play(file_list.get(position));
                        // Starts the once-per-second refresh of this row's seek bar and elapsed
                        // time.
                        updatePlayer(holder);
                } else {
                    // With playState back at 0, the next tap on this row goes through the start
                    // branch again.
                    holder.lay_for_player.setVisibility(View.GONE);
                    holder.img_play.setImageDrawable(context.getResources().getDrawable(R.drawable.play));
                    playState = 0;
                    opusPlayer.pause();
                }
            }}
        });
        ///////////////////////////////////////////
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full player screen for this file, passing its path, its index in the
                // list and the type tag "a1".
                Intent intent=new Intent(context, OpusPlayerActivity.class);
                intent.putExtra("path",file_list.get(position));
                intent.putExtra("position",position);
                intent.putExtra("type","a1");
                context.startActivity(intent);

            }
        });
        ///////////get and set file size////////////////////////
        // Integer division gives whole KB, so files under 1024 bytes show as 0 KB. For example,
        // 3,500,000 bytes is 3417 KB, which shows as 3.34 MB.
        int size = (int) (file.length() / 1024); // Size in KB
        // Only sizes above 1024 KB switch to MB, so a file of exactly 1,048,576 bytes shows as
        // "1024  KB".
        if (size > 1024) {
            // The pattern keeps at most two decimals and drops trailing zeros, so 2048 KB shows as
            // "2  MB".
            DecimalFormat df = new DecimalFormat("#0.##");
            holder.txt_size.setText(df.format(size / 1024d) + "  MB");
        } else {
            DecimalFormat df = new DecimalFormat("#0.##");
            holder.txt_size.setText(df.format(size) + "  KB");
        }
        ///////////////menu options///////////////
        holder.option_Menu_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is read from file_list at tap time, so it reflects the list's contents
                // then, not at bind time.
                String file_path=file_list.get(position);
                Open_menu(holder,position,file_path);
            }
        });
        //////////////////fav opus////////////////
        final DatabaseAccess databaseAccess = DatabaseAccess.getInstance(context);
        // The favourite state is read from the database on every bind, with the connection opened
        // and closed around the single lookup.
        databaseAccess.open();
        if (databaseAccess.getfavourites(file_list.get(position))) {
            holder.fav.setImageResource(R.drawable.favr2);
        } else {
            holder.fav.setImageResource(R.drawable.favr1);
        }
        databaseAccess.close();
        holder.fav.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                final DatabaseAccess databaseAccess = DatabaseAccess.getInstance(context);
                databaseAccess.open();
                // Toggles the favourite: an existing one is deleted and the icon set to favr1,
                // otherwise the path is inserted and the icon set to favr2, matching the icons
                // chosen at bind.
                if (databaseAccess.getfavourites(file_list.get(position))) {
                    databaseAccess.deleteFav(file_list.get(position));
                    holder.fav.setImageResource(R.drawable.favr1);
                } else {
                    holder.fav.setImageResource(R.drawable.favr2);
                    databaseAccess.insertFav(file_list.get(position));
                }

                databaseAccess.close();
            }
        });

    }

    /**
     * Gets the shared player, starts File_Path and shows the total duration in the row; setting
     * is_playing lets updatePlayer read the position.
     */
    private void OpusPlayer(MyViewHolder holder) {
        if (opusPlayer == null) {
            opusPlayer = OpusPlayer.getInstance();
        }
        // This plays File_Path, which the play tap has set to the tapped row's path.
        opusPlayer.play(File_Path);
        is_playing = true;
        //initialize the interface with media file duration
        long duration = opusPlayer.getDuration();
        holder.duration.setText(util.geTimeDisplay(duration));
    }


    /**
     * Refreshes the row's seek bar and elapsed time, then checks again after 1000 ms, recursing
     * while isWorking() is true. When the player stops, the bar is filled to its maximum, the
     * elapsed text shows the full duration and is_playing is cleared, which ends the loop.
     */
    public void updatePlayer(final MyViewHolder holder) {
        if (is_playing) {
            int duration = (int) opusPlayer.getDuration();
            holder.seekBar.setMax(duration);
            int currentPosition = (int) opusPlayer.getPosition();
            holder.start_duration.setText(util.geTimeDisplay(currentPosition));
            holder.seekBar.setProgress(currentPosition);
        }
        // The no-argument Handler binds to the calling thread's looper, here the main thread from
        // the click, so the view updates run there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (opusPlayer.isWorking()) {
                    updatePlayer(holder);
                } else {
                    int duration=(int)opusPlayer.getDuration();
                    holder.seekBar.setMax(duration);
                    is_playing = false;
                    int currentPosition = holder.seekBar.getMax();
                    holder.start_duration.setText(util.geTimeDisplay(currentPosition));
                    holder.seekBar.setProgress(currentPosition);
                }
            }
        }, 1000);
    }



    @Override
    public int getItemCount() {
        return file_list.size();
    }

    /**
     * Shows the overflow menu anchored on the row's menu button; share gets the path captured at
     * tap time, while rename and delete look the path up again by position.
     */
    private void Open_menu(MyViewHolder holder,final int position,final String file_path) {
        PopupMenu popupMenu = new PopupMenu(context, holder.option_Menu_Btn);
        popupMenu.inflate(R.menu.option_menu2);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.share:
                        Share_Audio(file_path);
                        break;
                    case R.id.rename:
                        Open_Dialog_For_Update(position);
                        break;
                    case R.id.delete:
                        Open_Dialog_For_Dlt(position);
                        break;
                }
                return false;
            }
        });
        popupMenu.show();
    }

    private void Share_Audio(String file_path) {
        // The authority must match a FileProvider declared as packageName + ".provider";
        // getUriForFile throws IllegalArgumentException for a file outside that provider's
        // configured paths.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(file_path));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("audio/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Video");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the app picked in the chooser read the content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(shareIntent, "share:"));
    }

    private void Open_Dialog_For_Dlt(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Delete...");
        builder.setMessage("Do you want to delete?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                File file = new File(file_list.get(position));
                // The toast appears only when the file existed and was removed; the refresh below
                // runs in either case.
                if (file.exists() && file.delete()) {
                    Toast.makeText(context, "Delete Done", Toast.LENGTH_SHORT).show();
                }
                // Refresh is requested only when the adapter was built with a MainActivity
                // context; elsewhere the row stays until the list is rebuilt.
                if(context instanceof MainActivity){
                    ((MainActivity)context).Refresh();
                }
            }
        });
        builder.setNegativeButton("No", null);
        builder.show();
    }

    private void Open_Dialog_For_Update(final int position) {

        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setTitle("Update?");
        builder.setMessage("Update title!");

        final EditText Title=new EditText(context);
        final String file_path=file_list.get(position);
        final String title=file_path.substring(file_path.lastIndexOf("/")+1);
        // Drops the last five characters, the length of ".opus", so "song.opus" is prefilled as
        // "song".
        Title.setText(title.substring(0,title.length()-5));
        builder.setView(Title);
        builder.setCancelable(true);
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
              String title=Title.getText().toString().trim();
              String old_filePath=file_list.get(position);
                File file = new File(old_filePath);
              // Keeps the file in its folder and appends ".opus", so entering "mix" for
              // /x/song.opus targets /x/mix.opus.
              String new_file_path=new File(file.getParent())+"/"+title+".opus";
              File old=new File(old_filePath);
              File new_=new File(new_file_path);
              // A name that another file already has is refused, as the rename would replace it.
              if ((new_.exists() && !new_.equals(old)) || !old.renameTo(new_)) {
                  // Because || short-circuits, renameTo runs only when no other file already has
                  // the new name.
                  Toast.makeText(context, "Rename failed", Toast.LENGTH_SHORT).show();
              }
              if (context instanceof MainActivity) {
                ((MainActivity) context).Refresh();
              }

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.cancel();
            }
        });
        AlertDialog dialog =builder.create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
    }

    /**
     * Looks up each row's child views once, so binding can set them without repeated findViewById
     * calls.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder{
        TextView textView_title,txt_size,last_modified_date,start_duration,duration;
        ImageView option_Menu_Btn,fav,img_play;
        SeekBar seekBar;
        RelativeLayout lay_for_player;
        public MyViewHolder(View itemView) {
            super(itemView);
            textView_title=itemView.findViewById(R.id.title);
            txt_size=itemView.findViewById(R.id.size);
            last_modified_date=itemView.findViewById(R.id.date);
            option_Menu_Btn=itemView.findViewById(R.id.menu_btn);
            img_play=itemView.findViewById(R.id.play);
            lay_for_player=itemView.findViewById(R.id.lay_for_player);
            start_duration=itemView.findViewById(R.id.start_duration);
            duration=itemView.findViewById(R.id.duration);
            seekBar=itemView.findViewById(R.id.seekbar);
            fav=itemView.findViewById(R.id.fav);
        }
    }
}
