/*
 * Shows a list of audio file paths as rows, each with its file name, last-modified date, size, a
 * play button that opens an inline player, a favourite toggle and a menu to delete, rename or
 * share the file. All rows share one OpusPlayer and a set of fields: the playing row (playState,
 * playing_holder) and whether playback runs (is_playing). A play tap collapses the previously
 * playing row, starts the tapped file through OpusPlayer(), then calls updatePlayer(), which
 * reposts itself every second until the player stops. Favourite state is read from and written to
 * DatabaseAccess, opened and closed around each use. Delete and rename work on the file itself and
 * then ask MainActivity, when it is the context, to refresh the list.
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

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ElteTra.opusmediaplayer.R;
import com.ElteTra.opusmediaplayer.db.DatabaseAccess;
import com.ElteTra.opusmediaplayer.ui.MainActivity;
import com.ElteTra.opusmediaplayer.ui.OpusPlayerActivity;
import com.ElteTra.opusmediaplayer.utils.util;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import top.oply.opuslib.OpusPlayer;

/**
 * One adapter instance owns the play state for all of its rows, so only one row's inline player is
 * open at a time.
 */
public class OpusAudioFavAdpater extends RecyclerView.Adapter<OpusAudioFavAdpater.MyViewHolder> {
    ArrayList<String> file_list;
    Context context;
    View itemView;

    /**
     * Reassigned on every bind to the row bound, and on a play tap to the row tapped.
     */
    String File_Path;
    /**
     * 0 while no row plays, else the playing row's position + 1: a tap on that row's play button
     * pauses it, and a tap on any other row starts that row.
     */
    int playState = 0;
    /**
     * Holder of the row whose player panel is open; it is set whenever playState becomes non-zero,
     * so that row can be collapsed when another starts.
     */
    MyViewHolder playing_holder;
    /**
     * Null until the first play tap; the pause branch only runs after a play tap has set it.
     */
    private OpusPlayer opusPlayer = null;
    /**
     * True from the start of playback until the one-second poll sees the player stop; it decides
     * whether updatePlayer refreshes the seek bar.
     */
    boolean is_playing = false;

    public OpusAudioFavAdpater(ArrayList<String> file_list, Context context) {
        this.file_list = file_list;
        this.context = context;
    }

    /**
     * Caches the row's views once per inflated layout, so binding does not search the view tree
     * again.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textView_title, txt_size, last_modified_date, start_duration, duration;
        ImageView option_Menu_Btn, img_play, fav;
        RelativeLayout lay_for_player;
        SeekBar seekBar;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            textView_title = itemView.findViewById(R.id.title);
            txt_size = itemView.findViewById(R.id.size);
            last_modified_date = itemView.findViewById(R.id.date);
            option_Menu_Btn = itemView.findViewById(R.id.menu_btn);
            img_play = itemView.findViewById(R.id.play);
            lay_for_player = itemView.findViewById(R.id.lay_for_player);
            start_duration = itemView.findViewById(R.id.start_duration);
            duration = itemView.findViewById(R.id.duration);
            seekBar = itemView.findViewById(R.id.seekbar);
            fav = itemView.findViewById(R.id.fav);
        }
    }

    @NonNull
    @NotNull
    @Override
    public OpusAudioFavAdpater.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.opusaudioadpater, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull OpusAudioFavAdpater.MyViewHolder holder, int position) {
        File_Path = file_list.get(position);
        // The title is the text after the last slash; a path with no slash gives lastIndexOf -1,
        // so the whole string is used.
        String title = File_Path.substring(File_Path.lastIndexOf("/") + 1);
        holder.textView_title.setText(title);
        File file = new File(file_list.get(position));
        // File.lastModified returns 0 for a missing file, so such a row shows the epoch date.
        Date lastModDate = new Date(file.lastModified());
        DateFormat formatter = new SimpleDateFormat("dd-MMMM-yyyy");
        String date_modify = formatter.format(lastModDate);
        holder.last_modified_date.setText(date_modify);
        // Holders are recycled, so the icon is reset to play on every bind; otherwise a row could
        // show the pause icon left over from another row.
        holder.img_play.setImageDrawable(context.getResources().getDrawable(R.drawable.play));
        holder.img_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: with row 2 playing, playState is 3. A tap on row 2 takes the else
                // branch and pauses it. A tap on row 4 collapses row 2, opens row 4 and sets
                // playState to 5.
                if (playState != position + 1) {
                    if (playState != 0) {
                        playing_holder.lay_for_player.setVisibility(View.GONE);
                        playing_holder.img_play.setImageDrawable(context.getResources().getDrawable(R.drawable.play));
                    }
                    holder.lay_for_player.setVisibility(View.VISIBLE);
                    holder.img_play.setImageDrawable(context.getResources().getDrawable(R.drawable.pause));
                    playState = position + 1;
                    playing_holder = holder;
                    // OpusPlayer() plays File_Path, so the tapped row's path must be stored here
                    // first.
                    File_Path = file_list.get(position);
                    OpusPlayer(holder);
                    opusPlayer.play(file_list.get(position));
                    // Starts the one-second polling that moves this row's seek bar and time label.
                    updatePlayer(holder);
                } else {
                    holder.lay_for_player.setVisibility(View.GONE);
                    holder.img_play.setImageDrawable(context.getResources().getDrawable(R.drawable.play));
                    // Resetting to 0 means the next tap on any row, this one included, takes the
                    // start branch.
                    playState = 0;
                    opusPlayer.pause();
                }
            }
        });

        holder.textView_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the title opens the full player screen, passing the path, the row
                // position and the type tag "a3".
                Intent i = new Intent(context, OpusPlayerActivity.class);
                i.putExtra("path", file_list.get(position));
                i.putExtra("position", position);
                i.putExtra("type", "a3");
                context.startActivity(i);
            }
        });
        // Integer division truncates to whole KB.
        int file_size = (int) (file.length() / 1024);
        // Example: 3,500,000 bytes is 3417 KB, which is over 1024, so 3417 / 1024 = 3.3369 is
        // shown as "3.34  MB". Exactly 1024 KB stays in the KB branch.
        if (file_size > 1024) {
            DecimalFormat df = new DecimalFormat("#0.##");
            holder.txt_size.setText(df.format(file_size / 1024d) + "  MB");
        } else {
            DecimalFormat df = new DecimalFormat("#0.##");
            holder.txt_size.setText(df.format(file_size) + "  KB");
        }
        holder.option_Menu_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String file_path = file_list.get(position);
                Open_menu(holder, position, file_path);
            }
        });
        // The favourite icon is read at bind time so a recycled holder shows this row's state, not
        // the previous row's.
        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(context);
        databaseAccess.open();

        if (databaseAccess.getfavourites(file_list.get(position))) {
            holder.fav.setImageResource(R.drawable.favr2);
        } else {
            holder.fav.setImageResource(R.drawable.favr1);
        }
        databaseAccess.close();
        // Each tap reads the stored state again and flips it: a stored favourite is deleted and
        // gets the favr1 icon, otherwise it is inserted and gets favr2.
        holder.fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatabaseAccess instance = DatabaseAccess.getInstance(context);
                instance.open();
                if (instance.getfavourites(file_list.get(position))) {
                    instance.deleteFav(file_list.get(position));
                    holder.fav.setImageResource(R.drawable.favr1);
                } else {
                    holder.fav.setImageResource(R.drawable.favr2);
                    instance.insertFav(file_list.get(position));
                }
                instance.close();
            }
        });

    }

    /**
     * Fetches the shared player only on first use, starts File_Path, marks playback as running and
     * writes the total duration into the row.
     */
    private void OpusPlayer(@NonNull @NotNull OpusAudioFavAdpater.MyViewHolder holder) {
        opusPlayer = (opusPlayer == null) ? OpusPlayer.getInstance() : opusPlayer;
        opusPlayer.play(File_Path);
        is_playing = true;
        long totalduration = opusPlayer.getDuration();
        holder.duration.setText(util.geTimeDisplay(totalduration));
    }

    /**
     * Refreshes the seek bar maximum, progress and elapsed-time label from the player, then
     * schedules itself again one second later.
     */
    public void updatePlayer(@NonNull @NotNull OpusAudioFavAdpater.MyViewHolder holder) {
        if (is_playing) {
            int duration = (int) opusPlayer.getDuration();
            holder.seekBar.setMax(duration);
            int current_pos = (int) opusPlayer.getPosition();
            holder.start_duration.setText(util.geTimeDisplay(current_pos));
            holder.seekBar.setProgress(current_pos);
        }
        // The no-argument Handler posts to the calling thread's Looper; the first call comes from
        // a click on the UI thread, so every repost stays on that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // While the player is working the loop goes on. Once it stops, the bar is set to
                // its maximum and the label shows the total duration, so a finished row reads as
                // complete.
                if (opusPlayer.isWorking()) {
                    updatePlayer(holder);
                } else {
                    int duration = (int) opusPlayer.getDuration();
                    holder.seekBar.setMax(duration);
                    is_playing = false;
                    int current_dur = holder.seekBar.getMax();
                    holder.start_duration.setText(util.geTimeDisplay(current_dur));
                    holder.seekBar.setProgress(current_dur);
                }
            }
        }, 1000);
    }

    /**
     * Builds the popup for the row's menu button; position and file_path are captured at bind time
     * and passed to the chosen action.
     */
    private void Open_menu(OpusAudioFavAdpater.MyViewHolder holder, int position, String file_path){
        PopupMenu popupMenu = new PopupMenu(context,holder.option_Menu_Btn);
        popupMenu.inflate(R.menu.option_menu2);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.delete:
                        Open_Dialog_For_Dlt(position);
                        break;
                    case R.id.rename:
                        Open_Dialog_For_Update(position);
                        break;
                    case R.id.share:
                        Share_Audio(file_path);
                        break;
                }
                // Returning false reports the item as not consumed; the chosen action has already
                // run.
                return false;
            }
        });
        popupMenu.show();
    }

    private void Share_Audio(String file_path) {
        // The file goes out as a content Uri from this app's provider, which receiving apps can open.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(file_path));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("audio/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Video");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(shareIntent, "share:"));
    }
    /**
     * Asks for confirmation before deleting the row's file; "No" just closes the dialog.
     */
    private void Open_Dialog_For_Dlt(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Delete...");
        builder.setMessage("Do you want to delete?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                File file = new File(file_list.get(position));
                boolean deleted = file.exists() && file.delete();
                if (deleted) {
                    Toast.makeText(context, "Delete Done", Toast.LENGTH_SHORT).show();
                }
                // The list is refreshed even when deletion failed, and only when the context is
                // MainActivity.
                if (context instanceof MainActivity) {
                    ((MainActivity) context).Refresh();
                }
            }
        });
        builder.setNegativeButton("No", null);
        builder.show();
    }

    /**
     * Opens a dialog whose text field holds the current name without its extension; the new name
     * gets .opus appended and stays in the same folder.
     */
    private void Open_Dialog_For_Update(int position) {
        final EditText Title;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Update?");
        builder.setMessage("Update title!");
        Title = new EditText(context);
        String full_path = file_list.get(position);
        String file_Name = full_path.substring(full_path.lastIndexOf("/") + 1);
        // The last five characters are dropped on the assumption that the name ends in ".opus";
        // for example "song.opus" becomes "song".
        Title.setText(file_Name.substring(0, file_Name.length() - 5));
        builder.setView(Title);
        builder.setCancelable(true);
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String Edit_text = Title.getText().toString().trim();
                String file_path = file_list.get(position);
                File updated_File = new File(file_path);
                String updated_name = Edit_text + ".opus";
                // Example: for /sdcard/Rec/a.opus and the input " b ", trimming gives b and the
                // target is /sdcard/Rec/b.opus.
                String newFinalName = new File(updated_File.getParent()) + "/" + updated_name;
                // A name that another file already has is refused, as the rename would replace it.
                if ((new File(newFinalName).exists() && !newFinalName.equals(file_path))
                        || !new File(file_path).renameTo(new File(newFinalName))) {
                    Toast.makeText(context, "Rename failed", Toast.LENGTH_SHORT).show();
                }
                if (context instanceof MainActivity) {
                    ((MainActivity) context).Refresh();
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // The window exists only once the dialog is created, so its background is set after
        // show().
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
    }

    @Override
    public int getItemCount() {
        return file_list.size();
    }
}
