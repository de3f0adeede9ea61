/*
 * Lists audio file paths as rows showing name, modification date and size, each with a play button
 * for an inline player, a favourite toggle and a menu to delete, rename or share. One OpusPlayer
 * and a few fields are shared by all rows: playState and playing_holder mark which row's player is
 * open, and is_playing tells whether playback runs. A play tap collapses the previous row, starts
 * the tapped file through OpusPlayer(), then calls updatePlayer(), which polls once a second until
 * the player stops working. Favourites go through DatabaseAccess, opened and closed around each
 * read or write. After a delete or rename, MainActivity refreshes the list when it is the context.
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
 * A single adapter keeps one shared play state, so opening one row's player collapses the previous
 * one.
 */
public class OpusAudioRecentAdpater extends RecyclerView.Adapter<OpusAudioRecentAdpater.MyViewHolder> {
    ArrayList<String> file_list;
    Context context;
    View itemView;

    /**
     * Overwritten on every bind and on a play tap, so it names the last row bound or tapped.
     */
    String File_Path;
    /**
     * 0 while no row plays, else the playing row's position + 1. A tap on that row's play button
     * takes the pause branch, and a tap on any other row starts that row.
     */
    int playState = 0;
    /**
     * Holder of the row whose player is open, kept so a tap on another row can hide its panel and
     * reset its icon; it is non-null whenever playState is non-zero.
     */
    MyViewHolder playing_holder;
    /**
     * Remains null until the first play tap; the pause branch can only be reached after that tap
     * has set it.
     */
    private OpusPlayer opusPlayer = null;
    /**
     * Set when playback starts and cleared when the poll finds the player stopped; while false,
     * updatePlayer skips refreshing the bar.
     */
    boolean is_playing = false;

    public OpusAudioRecentAdpater(ArrayList<String> file_list, Context context) {
        this.file_list = file_list;
        this.context = context;
    }

    /**
     * Looks up each row view once when the layout is inflated, so binding only sets values.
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
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.opusaudioadpater, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull MyViewHolder holder, final int position) {
        File_Path = file_list.get(position);
        // The title is the text after the last slash; with no slash, lastIndexOf gives -1 and the
        // full path is shown.
        String title = File_Path.substring(File_Path.lastIndexOf("/") + 1);
        holder.textView_title.setText(title);
        File file = new File(file_list.get(position));
        // For a missing file lastModified is 0, so the row shows the epoch date.
        Date lastModDate = new Date(file.lastModified());
        DateFormat formatter = new SimpleDateFormat("dd-MMMM-yyyy");
        String date_modify = formatter.format(lastModDate);
        holder.last_modified_date.setText(date_modify);
        // Recycled holders may still show a pause icon from another row, so every bind resets it
        // to play.
        holder.img_play.setImageDrawable(context.getResources().getDrawable(R.drawable.play));
        holder.img_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: while row 0 plays, playState is 1. Tapping row 0 pauses it. Tapping row
                // 3 hides row 0's panel, opens row 3 and sets playState to 4.
                if (playState != position + 1) {
                    if (playState != 0) {
                        playing_holder.lay_for_player.setVisibility(View.GONE);
                        playing_holder.img_play.setImageDrawable(context.getResources().getDrawable(R.drawable.play));
                    }
                    holder.lay_for_player.setVisibility(View.VISIBLE);
                    holder.img_play.setImageDrawable(context.getResources().getDrawable(R.drawable.pause));
                    playState = position + 1;
                    playing_holder = holder;
                    // OpusPlayer() starts whatever File_Path holds, so the tapped path is stored
                    // before the call.
                    File_Path = file_list.get(position);
                    OpusPlayer(holder);
                    opusPlayer.play(file_list.get(position));
                    // Starts the once-a-second loop that moves the seek bar and elapsed time of
                    // this row.
                    updatePlayer(holder);
                } else {
                    holder.lay_for_player.setVisibility(View.GONE);
                    holder.img_play.setImageDrawable(context.getResources().getDrawable(R.drawable.play));
                    // With playState at 0, the next tap on any row, including this one, starts
                    // playback again.
                    playState = 0;
                    opusPlayer.pause();
                }
            }
        });

        holder.textView_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the title opens the full player screen with the path, the row position
                // and the type tag "a2".
                Intent i = new Intent(context, OpusPlayerActivity.class);
                i.putExtra("path", file_list.get(position));
                i.putExtra("position", position);
                i.putExtra("type", "a2");
                context.startActivity(i);
            }
        });
        // Bytes are divided down to whole KB, with the remainder dropped.
        int file_size = (int) (file.length() / 1024);
        // Example: 2,097,152 bytes is 2048 KB, over 1024, so 2048 / 1024d is shown as "2  MB".
        // 1024 KB or less is shown in KB, such as "512  KB".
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
        // The favourite icon is looked up on each bind so a recycled holder reflects this row's
        // stored state.
        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(context);
        databaseAccess.open();
        //add fav icon
        if (databaseAccess.getfavourites(file_list.get(position))) {
            holder.fav.setImageResource(R.drawable.favr2);
        } else {
            holder.fav.setImageResource(R.drawable.favr1);
        }
        databaseAccess.close();
        // A tap checks the stored state again and flips it, keeping the icon in step: delete with
        // favr1, or insert with favr2.
        holder.fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatabaseAccess instance = DatabaseAccess.getInstance(context);
                instance.open();
                //add delete fav icon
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
     * Play audio with the opus player
     * @param holder
     */
    private void OpusPlayer(@NonNull @NotNull MyViewHolder holder) {
        // The instance is fetched only on first use and reused afterwards. File_Path, the tapped
        // row's path, is started here.
        opusPlayer = (opusPlayer == null) ? OpusPlayer.getInstance() : opusPlayer;
        // Starts File_Path, marks playback as running and writes the total duration into the row's
        // label.
        opusPlayer.play(File_Path);
        is_playing = true;
        long totalduration = opusPlayer.getDuration();
        holder.duration.setText(util.geTimeDisplay(totalduration));
    }
    /**
     * This function to update duration from the the media player
     */
    public void updatePlayer(@NonNull @NotNull MyViewHolder holder) {
        // While playback is marked as running, the bar's maximum is the track duration and its
        // progress and label follow the player's position.
        if (is_playing) {
            int duration = (int) opusPlayer.getDuration();
            holder.seekBar.setMax(duration);
            int current_pos = (int) opusPlayer.getPosition();
            holder.start_duration.setText(util.geTimeDisplay(current_pos));
            holder.seekBar.setProgress(current_pos);
        }
        //Handle to refresh 1sec
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The loop reposts while the player is working. Once it stops, the bar jumps to
                // its maximum and the label shows the full duration, so the row reads as finished.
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
     * This function will be called to open menu
     * @param holder
     * @param position
     * @param file_path
     */
    private void Open_menu(MyViewHolder holder, int position, String file_path){
        //Show popup menu
        PopupMenu popupMenu = new PopupMenu(context,holder.option_Menu_Btn);
        popupMenu.inflate(R.menu.option_menu2);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.delete:
                        //Delete Menu item
                        Open_Dialog_For_Dlt(position);
                        break;
                    case R.id.rename:
                        //Rename  menu item
                        Open_Dialog_For_Update(position);
                        break;
                    case R.id.share:
                        //Share Audio
                        //Share menu item
                        Share_Audio(file_path);
                        break;
                }
                // False reports the item as not consumed; the action has already been started.
                return false;
            }
        });
        popupMenu.show();
    }
    /**
     * This Method will Share Audio if user choose
     * @param file_path
     */
    private void Share_Audio(String file_path) {
        //this code for share intent actually
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(file_path));
        // A content Uri from this app's provider, which receiving apps can open.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("audio/*");
        // The subject extra and chooser title are fixed strings; the audio itself travels as the
        // stream Uri.
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Video");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without the read-grant flag the receiving app could not open the provider Uri.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(shareIntent, "share:"));
    }

    /**
     * This function will open Dialog to delete the file if user choose yes
     * @param position
     */
    private void Open_Dialog_For_Dlt(int position) {
        // Confirms before deleting the row's file; "No" has no listener and just closes the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Delete...");
        builder.setMessage("Do you want to delete?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                File file = new File(file_list.get(position));
                // The toast is shown only when the file existed and was deleted.
                boolean deleted = file.exists() && file.delete();
                if (deleted) {
                    Toast.makeText(context, "Delete Done", Toast.LENGTH_SHORT).show();
                }
                // The list is refreshed whether or not deletion succeeded, but only when the
                // context is MainActivity.
                if (context instanceof MainActivity) {
                    ((MainActivity) context).Refresh();
                }
            }
        });
        builder.setNegativeButton("No", null);
        builder.show();
    }

    /**
     * This function will be called to update audio title
     * @param position
     */
    private void Open_Dialog_For_Update(int position) {
        final EditText Title;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Update?");
        builder.setMessage("Update title!");
        Title = new EditText(context);
        String full_path = file_list.get(position);
        String file_Name = full_path.substring(full_path.lastIndexOf("/") + 1);
        // Drops the last five characters on the assumption that the name ends in ".opus", so
        // "talk.opus" is prefilled as "talk".
        Title.setText(file_Name.substring(0, file_Name.length() - 5));
        builder.setView(Title);
        builder.setCancelable(true);
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The input is trimmed and ".opus" is always appended, so the user edits only the
                // base name.
                String Edit_text = Title.getText().toString().trim();
                String file_path = file_list.get(position);
                File updated_File = new File(file_path);
                String updated_name = Edit_text + ".opus";
                // Example: for /sdcard/Rec/talk.opus and input " memo ", the target becomes
                // /sdcard/Rec/memo.opus in the same folder.
                String newFinalName = new File(updated_File.getParent()) + "/" + updated_name;
                // A name that another file already has is refused, as the rename would replace it.
                if ((new File(newFinalName).exists() && !newFinalName.equals(file_path))
                        || !new File(file_path).renameTo(new File(newFinalName))) {
                    Toast.makeText(context, "Rename failed", Toast.LENGTH_SHORT).show();
                }
                // Refresh runs after both success and failure, and only when the context is
                // MainActivity.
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
        // The dialog window is only available after create, so the white background is applied
        // after show().
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
    }

    @Override
    public int getItemCount() {
        // The count follows file_list, and each listener looks a path up by its bind-time
        // position, so the adapter must be rebound after the list changes.
        return file_list.size();
    }
}
