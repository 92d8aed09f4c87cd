<P><SST>0</SST>
<PBS><BD><I>BDID</I><S>100,100</S><BC>0x000000</BC>
<R><TB><I>W_TB</I><S>100,18</S><L>0,0</L><BC>0xE0E0E0</BC><BCS>0xE0E0E0</BCS></TB></R>
<R><TAB><I>W_TAB</I><S>100,14</S><L>0,19</L><BC>0x202020</BC><FGC>0x808080</FGC></TAB></R>
<R><UDN><I>W_UDN</I><S>100,9</S><L>0,34</L><BC>0x202020</BC></UDN></R>
<R><SB><I>W_SB</I><S>100,12</S><L>0,44</L><BC>0x204020</BC></SB></R>
<R><FC><I>W_FC</I><S>100,10</S><L>0,57</L><BC>0x206020</BC></FC></R>
<R><GP><I>W_GP</I><S>100,9</S><L>0,68</L><TE><I>G1</I><S>50,100</S><L>0,0</L><BC>0x000000</BC><BCS>0x3060C0</BCS></TE><TE><I>G2</I><S>50,100</S><L>50,0</L><BC>0x000000</BC><BCS>0x3060C0</BCS></TE></GP></R>
<R><LIST><I>W_LIST</I><S>100,9</S><L>0,78</L><BC>0x202020</BC></LIST></R>
<ANIM><I>W_ANIM</I><F>F</F><S>x20,x16</S><L>0,88</L><IID>ANIM</IID></ANIM>
<IM><I>W_IM</I><F>F</F><S>x24,x16</S><L>20,88</L><IID>LOGO</IID></IM>
<OP><I>W_NOP</I><F>F</F><S>x8,x16</S><L>70,88</L><CRAD>4</CRAD><TE><I>N1</I><S>100,100</S></TE></OP>
</BD></PBS>
<PGD>
<ITEM><I>TTID</I><DATA><TX>More widgets</TX></DATA></ITEM>
<ITEM><I>W_TB</I><DATA><TX>A text box holds more words than it can show at once, so it offers more below the last line that fits.</TX><UR>/page2.php</UR></DATA></ITEM>
<ITEM><I>W_TAB</I><DATA><UR>Team|Pts</UR><R>Reds|7</R><R>Blues|3</R><RST>T</RST></DATA></ITEM>
<ITEM><I>W_UDN</I><DATA><TX>Scores|Reds^7|Blues^3</TX></DATA></ITEM>
<ITEM><I>W_SB</I><DATA><AWAY><NAME>Reds</NAME><SCORE>7</SCORE><BALL>T</BALL></AWAY><HOME><NAME>Blues</NAME><SCORE>3</SCORE></HOME><Q>2</Q><TIME>10:15</TIME></DATA></ITEM>
<ITEM><I>W_FC</I><DATA><DID>1</DID><OLS>20</OLS><FD>30</FD><RN><FM>20</FM><TO>24</TO><PLYID>1</PLYID></RN><PS><FM>24</FM><TO>35</TO><PLYID>2</PLYID></PS></DATA></ITEM>
<ITEM><I>G1</I><DATA><TX>Left</TX></DATA></ITEM>
<ITEM><I>G2</I><DATA><TX>Right</TX></DATA></ITEM>
<ITEM><I>W_LIST</I><DATA><LIFO>T</LIFO><NEW><R><TE><I>L1</I><S>100,100</S></TE></R></NEW><NEW><R><TE><I>L2</I><S>100,100</S></TE></R></NEW></DATA></ITEM>
<ITEM><I>L1</I><DATA><TX>First news</TX></DATA></ITEM>
<ITEM><I>L2</I><DATA><TX>Second news</TX></DATA></ITEM>
<ITEM><I>W_ANIM</I><DATA><NUMANIM>2</NUMANIM></DATA></ITEM>
<ITEM><I>W_NOP</I><DATA><PDHBC>0xFF8000</PDHBC></DATA></ITEM>
</PGD>
<PID><ITEM><I>ANIM</I></ITEM><ITEM><I>LOGO</I></ITEM></PID>
</P>
