[playlist]
NumberOfEntries=1
File1=http://stream.example/live/country.mp3
Title1=Maple Road Country
Length1=-1
Version=2
